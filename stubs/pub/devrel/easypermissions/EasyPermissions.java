/*
 * Only the core of the library is kept: a permission check, a request with a rationale dialog, the
 * result split into granted and denied lists, and reflective calls to the @AfterPermissionGranted
 * methods. The settings dialog for permissions denied with "never ask again" is also kept. A host
 * that is not a support Fragment must be an Activity, or the cast fails.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the EasyPermissions library (the support-library version the code calls is not
 * served; 3.x is AndroidX-only): checks and asks for runtime permissions through the support
 * library, reports the result to PermissionCallbacks and runs the @AfterPermissionGranted method
 * once all are granted. The rationale is shown in a dialog before asking again.
 */
public class EasyPermissions {

    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Object host, String rationale, int requestCode, String... perms) {
        requestPermissions(host, rationale, android.R.string.ok, android.R.string.cancel, requestCode, perms);
    }

    /**
     * Unlike the library, it does not first check whether the permissions are already granted. The
     * library then reports them to onPermissionsGranted and runs the annotated methods without
     * asking. Here the system request is always made.
     */
    public static void requestPermissions(final Object host, String rationale, int positiveButton, int negativeButton,
                                          final int requestCode, final String... perms) {
        boolean showRationale = false;
        for (String perm : perms) {
            showRationale |= host instanceof Fragment ? ((Fragment) host).shouldShowRequestPermissionRationale(perm)
                    : ActivityCompat.shouldShowRequestPermissionRationale(activity(host), perm);
        }
        if (!showRationale) {
            ask(host, requestCode, perms);
            return;
        }
        new AlertDialog.Builder(activity(host)).setMessage(rationale).setCancelable(false)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ask(host, requestCode, perms);
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (host instanceof PermissionCallbacks) {
                            ((PermissionCallbacks) host).onPermissionsDenied(requestCode, java.util.Arrays.asList(perms));
                        }
                    }
                }).show();
    }

    private static void ask(Object host, int requestCode, String... perms) {
        if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(perms, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity(host), perms, requestCode);
        }
    }

    private static Activity activity(Object host) {
        return host instanceof Fragment ? ((Fragment) host).getActivity() : (Activity) host;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        for (Object receiver : receivers) {
            if (!granted.isEmpty() && receiver instanceof PermissionCallbacks) {
                ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty() && receiver instanceof PermissionCallbacks) {
                ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
            }
            if (!granted.isEmpty() && denied.isEmpty()) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        for (Method method : receiver.getClass().getDeclaredMethods()) {
            AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
            // Annotated methods that take parameters are skipped without notice; the library
            // throws for them. Only methods declared on the receiver's own class are searched.
            if (annotation != null && annotation.value() == requestCode && method.getParameterTypes().length == 0) {
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException("cannot run " + method.getName(), e);
                }
            }
        }
    }

    /**
     * When a denied permission is no longer asked for by the system ("never ask again"), explains
     * why and offers the app's settings page; returns whether it did.
     */
    public static boolean checkDeniedPermissionsNeverAskAgain(final Object host, String rationale, int positiveButton,
                                                             int negativeButton, DialogInterface.OnClickListener negativeListener,
                                                             List<String> deniedPerms) {
        final Activity activity = activity(host);
        for (String perm : deniedPerms) {
            boolean askable = host instanceof Fragment ? ((Fragment) host).shouldShowRequestPermissionRationale(perm)
                    : ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
            if (!askable) {
                new AlertDialog.Builder(activity).setMessage(rationale)
                        .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null)));
                            }
                        })
                        .setNegativeButton(negativeButton, negativeListener).show();
                return true;
            }
        }
        return false;
    }
}
