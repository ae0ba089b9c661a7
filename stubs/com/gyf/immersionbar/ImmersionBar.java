package com.gyf.immersionbar;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Stands in for the ImmersionBar status-bar library (served only for AndroidX, while the app uses
 * the support library): with(activity).init() lays the activity out under a translucent status bar.
 */
public class ImmersionBar {
    private final Activity activity;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
