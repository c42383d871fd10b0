/*
 * Wraps one private preferences file. Each getter reads a key and falls back to the caller's
 * default. Each setter writes one key with apply, so later reads see the value at once while the
 * disk write happens in the background.
 */
package com.torsarel.android.ecar.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写封装，所有值存于同一个文件
 */
public class SPUtils {

	/**
	 * Every key lives in this one file, so renaming it leaves all stored values behind.
	 */
	private static final String FILE_NAME = "ecar_config";

	private static SharedPreferences getSP(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getSP(context).getString(key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		getSP(context).edit().putString(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSP(context).getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		getSP(context).edit().putBoolean(key, value).apply();
	}

	public static long getLong(Context context, String key, long defValue) {
		return getSP(context).getLong(key, defValue);
	}

	public static void setLong(Context context, String key, long value) {
		getSP(context).edit().putLong(key, value).apply();
	}
}
