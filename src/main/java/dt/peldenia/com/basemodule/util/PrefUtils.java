/*
 * Reads and writes single values in one private SharedPreferences file named config. Every
 * accessor reaches that file through sp, and each write or removal calls commit, which writes on
 * the calling thread before returning. A read right after a write therefore sees the new value.
 */
package dt.peldenia.com.basemodule.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置，保存在应用的 SharedPreferences 中
 */
public class PrefUtils {
    private static final String PREF_NAME = "config";

    /**
     * Looked up again on each call, so callers may pass any Context of the app; MODE_PRIVATE keeps
     * the file to this app.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean putString(Context context, String key, String value) {
        // Only the string setter returns commit's result, true when the value was written; the
        // other setters drop it.
        return sp(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        // A missing key yields the empty string, not null.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }

    /**
     * Unlike strings and booleans, ints and longs have no getter without a default, so callers
     * always name the fallback.
     */
    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    public static void remove(Context context, String key) {
        // Removing an absent key still commits and changes nothing.
        sp(context).edit().remove(key).commit();
    }
}
