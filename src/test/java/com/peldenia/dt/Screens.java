package com.peldenia.dt;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.peldenia.stub.im.ImServer;
import com.peldenia.stub.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's screens run as the system would run them under Robolectric: each activity a screen
 * starts (an implicit intent resolved through the manifest) is created on top, a finished one is
 * removed and its result goes back to its starter. While the screens settle, frames and time run as
 * on a device, and replies from other threads (the network) are waited for.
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
    private final BackendServer backend;

    public Screens() {
        this(null);
    }

    /** Screens that also wait for the backend stand-in's answers while they settle */
    public Screens(BackendServer backend) {
        this.backend = backend;
    }

    /** Starts the app from the launcher activity of its manifest and follows what that starts */
    public Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        try { // the system creates the app's content providers when its process starts
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(provider.authority);
                if (client == null) {
                    Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create();
                } else {
                    client.close();
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(start, start.getComponent().getClassName(), null, -1);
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

    /** Touches the top screen at this point, as a finger does (also what covers the views, such as a guide) */
    public Activity tap(float x, float y) {
        View window = top().getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return settle();
    }

    /** Touches the middle of this view of the top screen, as a finger does */
    public Activity touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return tap(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** Touches the middle of this view of an activity built apart from these screens, as a finger does */
    public static void touch(Activity activity, View view) {
        shadowOf(Looper.getMainLooper()).idle(); // the window lays out
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        if (!view.isShown() || y >= window.getHeight()) {
            throw new IllegalStateException("no finger reaches " + view + " in the window");
        }
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into the field with this id on the top screen */
    public Activity type(String idName, String text) {
        Activity activity = top();
        ((EditText) activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()))).setText(text);
        return settle();
    }

    /** The user allows what the top screen asked for (its permission prompt) */
    public Activity allow() {
        allow(top());
        return settle();
    }

    /** Allows what the activity last asked for; as on a device, a permission the manifest does not declare stays refused. */
    public static void allow(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        List<String> declared;
        try {
            declared = Arrays.asList(activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (declared.contains(asked.requestedPermissions[i])) {
                shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions[i]);
            } else {
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /** Presses the back key on the top screen: its down and up go to the activity, whose default is onBackPressed */
    public Activity back() {
        Activity activity = top();
        KeyEvent.DispatcherState state = activity.getWindow().getDecorView().getKeyDispatcherState();
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(activity, state, activity);
        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(activity, state, activity);
        return settle();
    }

    /**
     * Opens the activity for the intent (the intent as started stays, for the result). As the system does, with
     * FLAG_ACTIVITY_CLEAR_TOP an open screen of that activity is kept and the screens above it finish; a screen kept
     * or on top (the top one not finishing) gets the intent in onNewIntent when single-top (by flag or launch mode),
     * else it is recreated.
     */
    private void open(Intent intent, String activity, Activity starter, int requestCode) {
        try {
            Class<? extends Activity> type = Class.forName(activity).asSubclass(Activity.class);
            Intent delivered = new Intent(intent).setClassName(RuntimeEnvironment.getApplication(), activity);
            int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(delivered.getComponent(), 0).launchMode;
            boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode != ActivityInfo.LAUNCH_MULTIPLE;
            Screen kept = null;
            boolean below = false; // below the top screen that is not finishing
            for (Screen screen : stack) {
                if (screen.controller.get().getClass() == type && !screen.controller.get().isFinishing()
                        && (clearTop || singleTop && !below)) {
                    kept = screen;
                    break;
                }
                below |= !screen.controller.get().isFinishing();
            }
            if (!stack.isEmpty()) {
                stack.peek().controller.pause();
            }
            if (kept != null) {
                for (Screen screen : stack) {
                    if (screen == kept && singleTop) {
                        break;
                    }
                    screen.controller.get().finish();
                    if (screen == kept) {
                        break;
                    }
                }
                while (!stack.isEmpty() && stack.peek().controller.get().isFinishing()) {
                    close(stack.pop());
                }
                if (singleTop) {
                    kept.controller.newIntent(delivered).resume();
                    return;
                }
            }
            stack.push(new Screen(Robolectric.buildActivity(type, delivered).setup(), starter, intent, requestCode));
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("no activity " + activity, e);
        }
    }

    /** Ends a paused screen that finished and hands its result to its starter */
    private void close(Screen screen) {
        Activity activity = screen.controller.get();
        screen.controller.stop().destroy();
        if (screen.requestCode >= 0 && !screen.starter.isFinishing()) {
            shadowOf(screen.starter).receiveResult(screen.intent, shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
    }

    /**
     * Follows what the screens started or finished since, and lets time pass as on a device (frames, delayed work,
     * replies from other threads) until a second of it has passed with no reply, no request on the backend, no frame
     * of the IM server on its way and no other thread running (the app's work on its own threads, class loading,
     * the stand-ins'); returns the top screen. Time passes in bounded steps, so work that repeats for ever
     * (marquees, heartbeats) ends no settling.
     */
    public Activity settle() {
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!stack.isEmpty()) { // the top window draws a frame: scrolls (View.computeScroll) and animations run on as drawn
                top().getWindow().getDecorView().draw(new Canvas());
            }
            if (follow()) {
                quiet = 0;
            } else if (stack.isEmpty()) {
                break;
            } else {
                try { // the other threads get a moment
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                if (!shadowOf(Looper.getMainLooper()).isIdle() || backend != null && backend.busy() || ImServer.busy() || working()) {
                    quiet = 0; // a reply is on its way
                } else {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    quiet++;
                }
            }
        }
        return top();
    }

    /** Whether a thread other than this one runs code: one that waits, sleeps or blocks in a read (for a reply) does not */
    private static boolean working() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread() && thread.getKey().getState() == Thread.State.RUNNABLE
                    && thread.getValue().length > 0 && !thread.getValue()[0].isNativeMethod()) {
                return true;
            }
        }
        return false;
    }

    /** Opens the next screen started, or closes a finished one; false if there was none */
    private boolean follow() {
        if (stack.isEmpty()) {
            return false;
        }
        // Robolectric keeps one queue of started activities, newest first; the top screen is the one acting, and
        // what it started opens in the order it was started
        Activity starter = top();
        Deque<ShadowActivity.IntentForResult> starts = new ArrayDeque<>();
        for (ShadowActivity.IntentForResult next; (next = shadowOf(starter).getNextStartedActivityForResult()) != null; ) {
            starts.push(next);
        }
        boolean opened = false;
        for (ShadowActivity.IntentForResult started : starts) {
            // an implicit intent goes to the activity of this app whose filter takes it; the others leave the app
            ResolveInfo target = started.intent.getComponent() != null ? null : starter.getPackageManager().resolveActivity(started.intent, 0);
            if (started.intent.getComponent() != null || target != null && target.activityInfo.packageName.equals(starter.getPackageName())) {
                open(started.intent, target == null ? started.intent.getComponent().getClassName() : target.activityInfo.name, starter, started.requestCode);
                opened = true;
            }
        }
        if (opened) {
            return true;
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
                close(screen);
                if (wasTop && !stack.isEmpty()) {
                    stack.peek().controller.resume();
                }
                return true;
            }
        }
        return false;
    }
}
