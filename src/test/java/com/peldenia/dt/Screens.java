package com.peldenia.dt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's screens run as the system would run them under Robolectric: each activity a screen
 * starts is created on top, a finished one is removed and its result goes back to its starter.
 */
public class Screens {
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity starter;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Activity starter, Intent intent, int requestCode) {
            this.controller = controller;
            this.starter = starter;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();

    /** Starts the app from the launcher activity of its manifest and follows what that starts */
    public Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        return settle();
    }

    /** The screen on top, or null once every screen has closed */
    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Taps the view with this id on the top screen */
    public Activity click(String idName) {
        Activity activity = top();
        View view = activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
        if (view == null) {
            throw new IllegalArgumentException(activity.getClass().getSimpleName() + " shows no view " + idName);
        }
        view.performClick();
        return settle();
    }

    public Activity back() {
        top().onBackPressed();
        return settle();
    }

    private void open(Intent intent, Activity starter, int requestCode) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                stack.peek().controller.pause();
            }
            stack.push(new Screen(Robolectric.buildActivity(type, intent).setup(), starter, intent, requestCode));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
    }

    /** Follows what the screens started or finished since; returns the top screen */
    public Activity settle() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            if (stack.isEmpty()) {
                break;
            }
            // Robolectric keeps one queue of started activities; the top screen is the one acting
            ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent() != null) {
                open(started.intent, top(), started.requestCode);
                changed = true;
                continue;
            }
            for (Iterator<Screen> it = stack.iterator(); it.hasNext(); ) {
                Screen screen = it.next();
                Activity activity = screen.controller.get();
                if (activity.isFinishing()) {
                    boolean wasTop = screen == stack.peek();
                    it.remove();
                    if (wasTop) {
                        screen.controller.pause();
                    }
                    screen.controller.stop().destroy();
                    if (screen.requestCode >= 0 && !screen.starter.isFinishing()) {
                        shadowOf(screen.starter).receiveResult(screen.intent, shadowOf(activity).getResultCode(),
                                shadowOf(activity).getResultIntent());
                    }
                    if (wasTop && !stack.isEmpty()) {
                        stack.peek().controller.resume();
                    }
                    changed = true;
                    break;
                }
            }
        }
        return top();
    }
}
