/*
 * Starts and stops a repeating AlarmManager alarm that launches a given service with a given
 * action. Both methods build the same PendingIntent: same component, action and request code 0.
 * That match is what lets stopPollingService cancel the alarm that startPollingService set.
 */
package com.velvoza.core.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

/**
 * 轮询服务管理辅助方法
 * 
 */
public class PullUtil {

	/**
	 * 启动轮询的服务
	 * @param context
	 * @param millSec 轮询间隔（秒）
	 * @param cls
	 * @param action
	 */
	public static void startPollingService(Context context, int millSec,
			Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, cls);
		i.setAction(action);
		PendingIntent pendingIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// FLAG_UPDATE_CURRENT makes a second start reuse the existing PendingIntent instead of
			// creating another one.
			pendingIntent = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// The first run is 120 seconds after the call, then every millSec seconds: millSec = 60
		// gives a 60000 ms interval. ELAPSED_REALTIME does not wake a sleeping device.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + 120 * 1000, millSec * 1000,
				pendingIntent);
	}

	/**
	 * 终止轮询的服务
	 * @param context
	 * @param cls
	 * @param action
	 */
	public static void stopPollingService(Context context, Class<?> cls,
			String action) {
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, cls);
		i.setAction(action);
		PendingIntent pendingIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pendingIntent = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// Cancels every alarm whose PendingIntent matches the one just rebuilt; the component and
		// action must equal those used to start it.
		manager.cancel(pendingIntent);

	}
}
