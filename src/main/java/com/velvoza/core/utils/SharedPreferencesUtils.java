/*
 * Stores and reads single values in one private SharedPreferences file, picking the typed put or
 * get call from the runtime class of the value given. Both methods use FILE_NAME, so a value set
 * here is read back under the same key.
 */
package com.velvoza.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_date";

    // 保存数据 泛型类保存到SharedPreferences
    public static void setParam(Context context, String key, Object object) {

        // A null object throws NullPointerException here. A type outside the five handled, such as
        // Double, matches no branch, and the commit below then saves nothing.
        String type = object.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }

        // commit writes synchronously, blocking the calling thread until the file is saved.
        editor.commit();
    }


    // 获取SharedPreferences数据
    public static Object getParam(Context context, String key,
                                  Object defaultObject) {
        // The default's class picks the getter: getParam(ctx, "k", 0) calls getInt and returns a
        // boxed Integer. If the key was stored as another type, SharedPreferences throws
        // ClassCastException.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                FILE_NAME, Context.MODE_PRIVATE);

        if ("String".equals(type)) {
            return sharedPreferences.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sharedPreferences.getLong(key, (Long) defaultObject);
        }
        // Reached only for unsupported default types, returning null instead of the default.
        return null;
    }

}
