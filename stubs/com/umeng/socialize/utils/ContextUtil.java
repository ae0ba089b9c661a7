package com.umeng.socialize.utils;

import android.content.Context;

import com.peldenia.dt.DTApplication;

/**
 * Stand-in for the Umeng share SDK's context holder, which no registry serves: the application.
 */
public class ContextUtil {
    public static Context getContext() {
        return DTApplication.getInstance();
    }
}
