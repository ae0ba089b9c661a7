/*
 * Thin wrappers over android.util.Log; only the one-argument i uses the fixed "DT" tag.
 */
package com.peldenia.dt.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {
    private static final String TAG = "DT";

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so Log always receives a
        // string.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Exception e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
