/*
 * Shows short toasts, either each on its own or through one shared slot where a new toast cancels
 * the previous one.
 */
package dt.peldenia.com.basemodule.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtils {
    private static Toast onceToast;

    public static void makeText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** 同一时间只显示一个提示，新的替换旧的 */
    public static void makeTextOnceShow(Context context, String text) {
        if (onceToast != null) {
            onceToast.cancel();
        }
        // The application context keeps the static field from holding on to an activity after it
        // closes.
        onceToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        onceToast.show();
    }
}
