/*
 * Base of the app's screens. initCurrentView runs loadData on a worker thread, then describeView on
 * the UI thread through the handler (Constants.DESCRIBE); reInitCurrentView does the same with
 * reLoadData and reDescribeView (Constants.RE_DESCRIBE). It also gives the screens toasts, a
 * loading view, the title text, a forward to another screen and the swipe callbacks.
 */
package com.velvoza.order.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import com.velvoza.core.common.Constants;
import com.velvoza.core.utils.ActivityUtil;
import com.velvoza.order.R;

public abstract class BaseActivity extends Activity {

	protected Thread loadDataThread;
	/**
	 * Handler() with no looper binds to the looper of the thread that builds the activity, the UI
	 * thread, so describeView and reDescribeView run there. Any other message returns before
	 * dismissLoadingView and leaves the loading view open. After either describe method the
	 * loading view is closed, so a screen that called showLoadingView before initCurrentView sees
	 * it close once its view is filled.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constants.DESCRIBE) {
				describeView();
			} else if (msg.what == Constants.RE_DESCRIBE) {
				reDescribeView();
			} else {
				return;
			}
			dismissLoadingView();
		}
	};
	private ProgressDialog loadingView;
	private GestureDetector gestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//服务调用在界面线程上进行
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		// A fling counts as horizontal when |dx| > |dy|: dx = -120 and dy = 40 call
		// listViewSlideToLeft. A vertical fling calls listViewSlideToUp only when dy < 0, the
		// finger moving up; a downward fling calls nothing. A null first event is ignored, and
		// false is returned in every case.
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				if (Math.abs(dx) > Math.abs(dy)) {
					if (dx < 0) {
						listViewSlideToLeft();
					} else {
						listViewSlideToRight();
					}
				} else if (dy < 0) {
					listViewSlideToUp();
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every touch before normal dispatch, so a swipe over a child such as a
		// list still reaches the slide callbacks while the child also gets the event.
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	protected void initCurrentView() {
		startCycle(false);
	}

	protected void reInitCurrentView() {
		startCycle(true);
	}

	/**
	 * Each call starts a new thread without waiting for an earlier one; loadDataThread keeps only
	 * the latest.
	 */
	private void startCycle(final boolean again) {
		loadDataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (again) {
					reLoadData();
				} else {
					loadData();
				}
				handler.sendEmptyMessage(again ? Constants.RE_DESCRIBE : Constants.DESCRIBE);
			}
		});
		loadDataThread.start();
	}

	protected abstract void loadData();

	protected abstract void reLoadData();

	protected abstract void describeView();

	protected abstract void reDescribeView();

	//刷新界面
	public void refreshView() {
		reInitCurrentView();
	}

	protected void showToast(String content) {
		ActivityUtil.Toast(this, content, true, false);
	}

	protected void showShortToast(String content) {
		ActivityUtil.Toast(this, content, false, false);
	}

	/**
	 * Only one dialog exists at a time: a second call while it shows does nothing, and
	 * dismissLoadingView clears the field so the next call creates a new one.
	 */
	protected void showLoadingView() {
		if (loadingView == null) {
			loadingView = ProgressDialog.show(this, null, "加载中...");
		}
	}

	protected void dismissLoadingView() {
		if (loadingView != null) {
			loadingView.dismiss();
			loadingView = null;
		}
	}

	public void showAlertDialog(String message, String title) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("确定", null).show();
	}

	/**
	 * A layout without title_text is left unchanged.
	 */
	protected void setTitleText(String title) {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	protected int getWindowWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Starts the target and then finishes the given activity, so Back does not return to it.
	 */
	protected void forward(Activity activity, Context context, Class<?> cls) {
		activity.startActivity(new Intent(context, cls));
		activity.finish();
	}

	/**
	 * Empty by default; screens override the ones they need.
	 */
	public void listViewSlideToLeft() {
	}

	public void listViewSlideToRight() {
	}

	public void listViewSlideToUp() {
	}
}
