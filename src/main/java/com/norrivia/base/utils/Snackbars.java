/*
 * Shows a long snackbar saying a permission was refused, with an action that opens this app's
 * system details page.
 */
package com.norrivia.base.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * 常用提示条
 */
public class Snackbars {

    /** Tells that a permission was refused and offers the app's settings page to grant it. */
    public static void makeOnPermissionsDenied(View view, final Activity activity) {
        Snackbar.make(view, "权限被拒绝，请在设置中打开", Snackbar.LENGTH_LONG)
                .setAction("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The package: URI names the activity's own package, so the settings
                        // screen opens for this app and not for a list of apps.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                }).show();
    }
}
