/*
 * Builds and shows loading and confirm dialogs and remembers the last one shown in a static field.
 * Every builder goes through show, which records the dialog before displaying it. dismiss() closes
 * only that remembered dialog, while dismiss(dialog) closes any given dialog and forgets it if it
 * is the remembered one. Showing a second dialog replaces the remembered one, so dismiss() then
 * leaves the first open.
 */
package com.norrivia.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框和确认对话框；dismiss() 关闭最近一次显示的对话框
 */
public class DialogUtils {

    /**
     * The last dialog that show displayed; null before any dialog and after it is dismissed.
     */
    private static Dialog current;

    public static AlertDialog progressIndeterminateDialog(Context context) {
        // No message gives the default loading text, and the dialog can be canceled with back.
        return progressIndeterminateDialog(context, null, true);
    }

    public static AlertDialog progressIndeterminateDialog(Context context, boolean cancelable) {
        return progressIndeterminateDialog(context, null, cancelable);
    }

    public static AlertDialog progressIndeterminateDialog(Context context, String message) {
        return progressIndeterminateDialog(context, message, true);
    }

    public static AlertDialog progressIndeterminateDialog(Context context, String message, boolean cancelable) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16dp in pixels, e.g. 48 at density 3, used around the layout and between the spinner and
        // the text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setPadding(padding, 0, 0, 0);
        // A null or empty message shows the default loading text.
        text.setText(TextUtils.isEmpty(message) ? "加载中..." : message);
        layout.addView(text);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).setCancelable(cancelable).create();
        return show(dialog);
    }

    /**
     * A null or empty button label leaves that button out, so with no labels and cancelable false
     * the dialog closes only through dismiss.
     */
    public static AlertDialog showPromptDialog(Context context, String title, String message, String positive, String negative,
                                               DialogInterface.OnClickListener positiveListener,
                                               DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
        return show(prompt(builder, message, positive, negative, positiveListener, negativeListener, cancelable));
    }

    public static AlertDialog showPromptDialogNoTitle(Context context, String message, String positive, String negative,
                                                      DialogInterface.OnClickListener positiveListener,
                                                      DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        return show(prompt(new AlertDialog.Builder(context), message, positive, negative, positiveListener, negativeListener, cancelable));
    }

    private static AlertDialog prompt(AlertDialog.Builder builder, String message, String positive, String negative,
                                      DialogInterface.OnClickListener positiveListener,
                                      DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        builder.setMessage(message).setCancelable(cancelable);
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, positiveListener);
        }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, negativeListener);
        }
        return builder.create();
    }

    private static AlertDialog show(AlertDialog dialog) {
        // Each new dialog replaces the remembered one without closing it.
        current = dialog;
        dialog.show();
        return dialog;
    }

    public static void dismiss() {
        // Example: show A then B; dismiss() closes B and clears the field, A stays open, and a
        // second dismiss() does nothing.
        dismiss(current);
    }

    public static void dismiss(Dialog dialog) {
        // A null or already closed dialog is skipped.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Clears the field even when the dialog was already closed; a dialog other than the
        // remembered one leaves the field untouched.
        if (dialog == current) {
            current = null;
        }
    }
}
