/*
 * Lazily created singleton that tracks open activities in push order; exitActivity drains the
 * stack from the top, finishing each activity not already finishing.
 */
package dt.peldenia.com.basemodule.base;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开的页面栈
 */
public class ActivityStackManager {
    private static ActivityStackManager instance;
    private final Stack<Activity> activities = new Stack<Activity>();

    public static synchronized ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void popActivity(Activity activity) {
        // Removes the first matching entry; an activity not in the stack leaves it unchanged.
        activities.remove(activity);
    }

    /** 关闭所有页面 */
    public void exitActivity() {
        while (!activities.isEmpty()) {
            Activity activity = activities.pop();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
