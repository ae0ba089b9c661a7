/*
 * Writes log lines under one fixed tag at four levels.
 */
package dt.peldenia.com.basemodule.util;

import android.util.Log;

/**
 * 调试日志
 */
public class LogDebug {
    private static final String TAG = "DT";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
