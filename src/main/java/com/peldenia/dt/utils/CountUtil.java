/*
 * Logs counting events and activity start, resume and pause through LogDebug, using the activity's
 * simple class name; one instance is created lazily and shared.
 */
package com.peldenia.dt.utils;

import android.app.Activity;
import android.content.Context;

import dt.peldenia.com.basemodule.util.LogDebug;

/**
 * 统计事件与页面时长；统计服务不在本应用中，事件只写入日志
 */
public class CountUtil {
    private static CountUtil instance;

    /**
     * synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized CountUtil getInstance() {
        if (instance == null) {
            instance = new CountUtil();
        }
        return instance;
    }

    /**
     * The context is not used; only the event name is logged.
     */
    public void OnEventCount(Context context, String event) {
        LogDebug.d("count event: " + event);
    }

    public void OnStartCount(Activity activity) {
        LogDebug.d("count start: " + activity.getClass().getSimpleName());
    }

    public void OnResumeCount(Activity activity) {
        LogDebug.d("count resume: " + activity.getClass().getSimpleName());
    }

    public void OnPauseCount(Activity activity) {
        LogDebug.d("count pause: " + activity.getClass().getSimpleName());
    }
}
