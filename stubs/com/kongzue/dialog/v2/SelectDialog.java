package com.kongzue.dialog.v2;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Stand-in for the kongzue dialog library v2 (not served): a question with a confirm and a cancel button.
 */
public class SelectDialog {

    public static void show(Context context, String title, String message, String okText,
                            DialogInterface.OnClickListener okListener, String cancelText,
                            DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener)
                .show();
    }
}
