package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Umeng share SDK's entry point, which no registry serves. No share platform
 * opens another activity here, so there is no result to hand on.
 */
public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Activity activity) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
