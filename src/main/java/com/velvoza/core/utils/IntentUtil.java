/*
 * Puts an arbitrary value into an Intent extra by choosing the putExtra overload that matches its
 * runtime type.
 */
package com.velvoza.core.utils;

import android.content.Intent;

import java.io.Serializable;

public class IntentUtil {

	public static void setValueToIntent(Intent intent, String key, Object value) {
		// A null key or value is silently ignored and leaves the intent unchanged.
		if (key == null || value == null)
			return;

		// Serializable values, which include String and the boxed number types, are matched by
		// this first branch.
		if (value instanceof Serializable) {
			intent.putExtra(key, (Serializable) value);
		} else if (value instanceof Boolean) {
			intent.putExtra(key, (Boolean) value);
		} else if (value instanceof Boolean[]) {
			intent.putExtra(key, (Boolean[]) value);
		} else if (value instanceof String) {
			intent.putExtra(key, (String) value);
		} else if (value instanceof String[]) {
			intent.putExtra(key, (String[]) value);
		} else if (value instanceof Integer) {
			intent.putExtra(key, (Integer) value);
		} else if (value instanceof Integer[]) {
			intent.putExtra(key, (Integer[]) value);
		} else if (value instanceof Long) {
			intent.putExtra(key, (Long) value);
		} else if (value instanceof Long[]) {
			intent.putExtra(key, (Long[]) value);
		} else if (value instanceof Double) {
			intent.putExtra(key, (Double) value);
		} else if (value instanceof Double[]) {
			intent.putExtra(key, (Double[]) value);
		} else if (value instanceof Float) {
			intent.putExtra(key, (Float) value);
		} else if (value instanceof Float[]) {
			intent.putExtra(key, (Float[]) value);
		} else {
			// Values of any type not listed above are refused with an IllegalArgumentException,
			// not dropped.
			throw new IllegalArgumentException("Not support data Type!");
		}
	}
}
