/*
 * Checks for an active, connected network through ConnectivityManager.
 */
package dt.peldenia.com.basemodule.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Treats a missing service or no active network as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Same result as isNetWorkAvailable.
     */
    public static boolean isConnected(Context context) {
        return isNetWorkAvailable(context);
    }
}
