/*
 * Starts an activity with a request code so its result returns to the calling activity's
 * onActivityResult, where an ActivityResultDispatcher can pick it up.
 */
package com.norrivia.activityresult;

import android.app.Activity;
import android.content.Intent;

/**
 * 以请求码打开页面，结果回到 activity 的 onActivityResult
 */
public class ActivityCompatStarter {
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
