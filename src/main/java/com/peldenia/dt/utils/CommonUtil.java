package com.peldenia.dt.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtil {

    /** The app's versionName, or "" when the package is not found. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
