/*
 * Writes info-level messages under a fixed tag; null is logged as the text null.
 */
package com.peldenia.utils;

import android.util.Log;

/**
 * 运行日志
 */
public class LogManager {
    private static final String TAG = "LogManager";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
