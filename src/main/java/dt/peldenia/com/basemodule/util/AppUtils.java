/*
 * Builds a client description from the app's version name and the Android release.
 */
package dt.peldenia.com.basemodule.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 应用与设备信息
 */
public class AppUtils {
    /** 客户端版本说明：应用版本名与 Android 版本，如 "1.0/Android 9" */
    public static String getAndroidDes(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogDebug.e("version not found: " + e);
        }
        // If the version name cannot be found, the result starts with the slash, as in "/Android
        // 9".
        return version + "/Android " + Build.VERSION.RELEASE;
    }
}
