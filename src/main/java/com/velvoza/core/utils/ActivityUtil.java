/*
 * Static helpers for Android screens: showing text or custom-view toasts from any thread,
 * launching another activity with optional extras while optionally finishing the current one, and
 * converting between dip and pixels using the display density. The toast helpers post their work
 * to the activity's UI thread. The switch helpers build an explicit Intent from the current
 * activity to the target class.
 */
package com.velvoza.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public final class ActivityUtil {

	/**
	 * 显示Toast信息
	 * @param activity 需要显示的Activity
	 * @param content 显示的文本内容
	 * @param isLong 是否显示时间较长
	 * @param isCenter 是否居中显示
	 */
	public static void Toast(final Activity activity, final String content, final boolean isLong, final boolean isCenter) {
		// Posting to the UI thread lets background threads call this, but the toast appears later,
		// not before this method returns.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = null;

				if (content != null) {
					if (isLong) {
						toast = Toast.makeText(activity, content, Toast.LENGTH_LONG);
					} else {
						toast = Toast.makeText(activity, content, Toast.LENGTH_SHORT);
					}

					if (isCenter) {
						toast.setGravity(Gravity.CENTER, 0, 0);
					}
				} else {
					// Null content still shows a toast, a short uncentred fallback message, so
					// toast is never null when show() runs.
					toast = Toast.makeText(activity, "内容NULL异常", Toast.LENGTH_SHORT);
				}

				toast.show();
			}
		});
	}

	/**
	 * 显示Toast View
	 * @param activity 需要显示的Activity
	 * @param view 显示的view界面
	 * @param isLong 是否显示时间较长
	 * @param isCenter 是否居中显示
	 */
	public static void ToastView(final Activity activity, final View view, final boolean isLong, final boolean isCenter) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This toast is built from the application context, not the activity, and the
				// caller supplies the whole layout through view.
				Toast toast = new Toast(activity.getApplicationContext());
				toast.setView(view);

				if (isLong) {
					toast.setDuration(Toast.LENGTH_LONG);
				} else {
					toast.setDuration(Toast.LENGTH_SHORT);
				}

				if (isCenter) {
					toast.setGravity(Gravity.CENTER, 0, 0);
				}

				toast.show();
			}
		});
	}

	/**
	 * 切换Activity
	 * @param oldActivity 旧Activity
	 * @param isFinish 是否释放旧Activity
	 * @param newActivityClass 切换至新Activity
	 */
	public static void switchActivity(Activity oldActivity, boolean isFinish, Class<? extends Activity> newActivityClass) {
		Intent intent = new Intent(oldActivity, newActivityClass);
		if (isFinish) {
			// finish() only asks the old activity to close, so the startActivity call below still
			// launches the new one.
			oldActivity.finish();
		}
		oldActivity.startActivity(intent);
	}

	/**
	 * 切换Activity
	 * @param oldActivity 旧Activity
	 * @param isFinish 是否释放旧Activity
	 * @param newActivityClass 切换至新Activity
	 * @param params 传送参数至新Activity
	 */
	public static void switchActivity(Activity oldActivity, boolean isFinish, Class<? extends Activity> newActivityClass, Map<String, Object> params) {
		Intent intent = new Intent(oldActivity, newActivityClass);
		if (isFinish) {
			oldActivity.finish();
		}

		// A null map launches with no extras; otherwise each entry is handed to
		// IntentUtil.setValueToIntent under its own key.
		if (params != null) {
			Iterator<Entry<String, Object>> iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, Object> entry = iterator.next();
				IntentUtil.setValueToIntent(intent, entry.getKey(), entry.getValue());
			}
		}

		oldActivity.startActivity(intent);
	}

	/**
	 * dip转换为px
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: at density 1.5, 10.5 dip gives 15.75 +
		// 0.5 = 16.25, so 16 px.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * px转换为dip
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 45 px at density 1.5 is 30 dip, and 30.5 truncates to 30.
		return (int) (pxValue / scale + 0.5f);
	}

}
