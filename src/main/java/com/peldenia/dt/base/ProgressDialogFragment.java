/*
 * Wraps a platform ProgressDialog in a DialogFragment so that the dialog follows the fragment
 * lifecycle. The message travels through the arguments and the saved state, and an outside touch
 * closes the dialog.
 */
package com.peldenia.dt.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

public class ProgressDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "arg_message";

    private String mMessage;
    private ProgressDialog mProgressDialog;

    public ProgressDialogFragment() {
    }

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ARG_MESSAGE, message);

        progressDialogFragment.setArguments(bundle);
        return progressDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (getArguments() != null) {
            this.mMessage = getArguments().getString(ARG_MESSAGE, "");
        }

        // Saved state wins over the arguments. An empty message was never saved, so it returns as
        // null and the dialog shows no message.
        if (savedInstanceState != null) {
            this.mMessage = savedInstanceState.getString(ARG_MESSAGE);
        }

        mProgressDialog = new ProgressDialog(getActivity());
        // A touch outside the dialog cancels it, so callers cannot rely on it staying up until
        // they dismiss it.
        mProgressDialog.setCanceledOnTouchOutside(true);

        if (!TextUtils.isEmpty(mMessage)) {
            mProgressDialog.setMessage(mMessage);
        }

        return mProgressDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(this.mMessage)) {
            outState.putString(ARG_MESSAGE, this.mMessage);
        }
    }
}
