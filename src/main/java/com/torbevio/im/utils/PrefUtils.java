/*
 * Writes single values to the shared config preferences; apply updates memory at once and saves to
 * disk in the background without reporting failures.
 */
package com.torbevio.im.utils;

import android.content.Context;

/**
 * 本地配置，与应用共用名为 config 的 SharedPreferences
 */
public class PrefUtils {

	private static final String PREF_NAME = "config";

	public static void putBoolean(Context context, String key, boolean value) {
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
	}

	public static void putString(Context context, String key, String value) {
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
