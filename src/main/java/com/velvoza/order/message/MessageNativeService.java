/*
 * Pull-mode message service. MainActivity binds to it (MyBinder) and an alarm (PullUtil) starts it
 * every few seconds. Each start pulls the pending self-service orders and calls of the restaurant
 * on a worker thread (one pull at a time). Every message whose serial number is new is stored
 * through MessageDAO, shown as a notification under its notificationId and sent to
 * MessageCenterActivity as a broadcast with the MessageVO under extra "mes".
 */
package com.velvoza.order.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.velvoza.core.common.Constants;
import com.velvoza.core.repository.MessageDAO;
import com.velvoza.core.service.BaseService;
import com.velvoza.core.vo.MessageVO;
import com.velvoza.order.R;
import com.velvoza.order.activity.MessageCenterActivity;
import com.velvoza.order.activity.SelfBillDialog;

import org.springframework.http.ResponseEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MessageNativeService extends Service {

	private static final String TAG = "MessageNativeService";
	private static final String CHANNEL_ID = "message";

	/**
	 * There is one binder per service, and getService hands every bound client this same instance,
	 * so they share its state.
	 */
	private final IBinder binder = new MyBinder();
	// 正在拉取时不再开新线程
	private final AtomicBoolean pulling = new AtomicBoolean(false);

	public class MyBinder extends Binder {
		public MessageNativeService getService() {
			return MessageNativeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start that arrives while a pull runs is dropped, not queued. The finally clears the
		// flag even when pullMessages throws, so the next start can pull again.
		if (pulling.compareAndSet(false, true)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						pullMessages();
					} catch (Exception e) {
						Log.e(TAG, "pull failed", e);
					} finally {
						pulling.set(false);
					}
				}
			}).start();
		}
		// If the system kills the service it is not restarted on its own; the next start brings
		// the next pull.
		return START_NOT_STICKY;
	}

	/**
	 * 拉取未处理的自助点餐和呼叫消息
	 */
	private void pullMessages() {
		// Asks only for this restaurant's messages with status 0.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("search_EQ_restId", Constants.RESTAURANT_ID);
		params.put("search_EQ_status", 0);
		ResponseEntity<MessageVO[]> re = BaseService.get("self/getSelfCallList", MessageVO[].class, params);
		// A missing response or body ends this pull without error; the next start tries again.
		if (re == null || re.getBody() == null) {
			return;
		}
		MessageDAO messageDAO = MessageDAO.getInstance(getApplicationContext());
		for (MessageVO mes : re.getBody()) {
			String serialNo = mes.getSerialNo();
			// Messages without a serial number are skipped because they cannot be checked for
			// duplicates. A failed lookup also skips the message rather than risk showing it
			// twice.
			if (serialNo == null || isStored(messageDAO, serialNo)) {
				continue;
			}
			// The message is stored before the notification, so a later pull finds its serial
			// number and does not show it again.
			messageDAO.insertMessage(mes);
			showNotification(mes);

			Intent intent = new Intent(MessageCenterActivity.broadcastReceiverAction);
			// setPackage limits the broadcast to receivers in this app.
			intent.setPackage(getPackageName());
			intent.putExtra("mes", mes);
			sendBroadcast(intent);
		}
	}

	/**
	 * 本地是否已保存该流水号的消息；查询出错时按已保存处理
	 */
	private boolean isStored(MessageDAO messageDAO, String serialNo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("serial_no", serialNo);
		try {
			return !messageDAO.getMessagesByParams(params).isEmpty();
		} catch (Exception e) {
			Log.e(TAG, "lookup of " + serialNo + " failed", e);
			return true;
		}
	}

	/**
	 * 发通知，点击打开消息对话框
	 */
	private void showNotification(MessageVO mes) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// API 26 and later need a channel. Creating a channel that already exists only updates it,
		// so doing this for every message leaves a single channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}

		Intent intent = new Intent(this, SelfBillDialog.class);
		intent.putExtra("messageVO", mes);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT makes a reused PendingIntent carry this message's extras;
		// FLAG_IMMUTABLE is added where the platform has it (API 23 and later).
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// The request code and the notify id are both notificationId. Distinct ids give each
		// notification its own PendingIntent and slot, while a repeated id replaces the earlier
		// notification and its intent.
		PendingIntent pi = PendingIntent.getActivity(this, mes.getNotificationId(), intent, flags);

		builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(mes.getFrom() + " 号餐台")
				.setContentText(mes.getContent())
				.setContentIntent(pi)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL);
		nm.notify(mes.getNotificationId(), builder.getNotification());
	}
}
