/*
 * Keeps one shared list of Activities so that a multi-page flow can close them all together.
 */
package com.peldenia.dt.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记下一串流程页面，流程结束时一起关闭
 */
public class ActivityManager {

    private static final ActivityManager instance = new ActivityManager();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return instance;
    }

    public void pushOneActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activities) {
            // Skips any activity that is already finishing; the list is then emptied, so the next
            // flow starts from nothing.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
