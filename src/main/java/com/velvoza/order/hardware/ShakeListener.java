/*
 * Watches the accelerometer and calls OnShakeListener.onShake on the UI thread when the device is
 * shaken. Listening starts in the constructor; start and stop may be called any number of times.
 * Shakes closer together than SHAKE_INTERVAL count once.
 */
package com.velvoza.order.hardware;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

public class ShakeListener implements SensorEventListener {

	// 加速度阈值（重力的倍数）
	private static final float SHAKE_THRESHOLD = 2.5f;
	// 两次摇晃的最小间隔（毫秒）
	private static final long SHAKE_INTERVAL = 1500;

	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;
	private boolean listening;
	private long lastShakeTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		start();
	}

	/**
	 * 开始监听
	 */
	public void start() {
		if (listening || sensor == null) {
			return;
		}
		// 回调在主线程执行
		listening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME,
				new Handler(Looper.getMainLooper()));
	}

	/**
	 * 停止监听
	 */
	public void stop() {
		if (!listening) {
			return;
		}
		sensorManager.unregisterListener(this);
		listening = false;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		this.onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (g < SHAKE_THRESHOLD) {
			return;
		}
		long now = System.currentTimeMillis();
		if (now - lastShakeTime < SHAKE_INTERVAL) {
			return;
		}
		lastShakeTime = now;
		if (onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 摇晃监听接口
	 */
	public interface OnShakeListener {
		void onShake();
	}
}
