/*
 * Shows a confirm-style dialog with an optional title, a caller-supplied content view, and
 * positive and negative buttons. newInstance stores the three texts as arguments. onCreate reads
 * them back and lets saved state override them, and onViewCreated shows each part only when it has
 * content. The listeners and the content view are read once, in onViewCreated, so the setters must
 * be called before the view is built.
 */
package com.peldenia.dt.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldenia.dt.R;

public class BaseDialogFragment extends DialogFragment {

    /**
     * These argument keys are also used as the saved-state keys.
     */
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_POSITIVE = "arg_positive";
    private static final String ARG_NEGATIVE = "arg_negative";
    private static final String ARG_MESSAGE = "arg_message";

    private static final String POSITIVE_VALUE = "确认";
    private static final String NEGATIVE_VALUE = "取消";

    private Button mPromptDialogNegativeButton;
    private TextView mPromptDialogTitle;
    private LinearLayout mPromptDialogContent;
    private Button mPromptDialogPositiveButton;

    private String title;
    private String positive;
    private String negative;
    private View.OnClickListener mOnPositiveClickListener;
    private View.OnClickListener mOnNegativeClickListener;
    private View contentView;

    public BaseDialogFragment() {

    }

    public static BaseDialogFragment newInstance(String title, String positive, String negative) {
        BaseDialogFragment promptDialogFragment = new BaseDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ARG_TITLE, title);
        bundle.putString(ARG_POSITIVE, positive);
        bundle.putString(ARG_NEGATIVE, negative);

        promptDialogFragment.setArguments(bundle);
        return promptDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Missing arguments fall back to empty strings, which leave the title or button out.
            this.title = getArguments().getString(ARG_TITLE, "");
            this.positive = getArguments().getString(ARG_POSITIVE, "");
            this.negative = getArguments().getString(ARG_NEGATIVE, "");
        }

        // Saved values replace the arguments. An empty text was never saved, so it comes back as
        // null, and the isEmpty checks treat null the same as empty.
        if (savedInstanceState != null) {
            this.title = savedInstanceState.getString(ARG_TITLE);
            this.positive = savedInstanceState.getString(ARG_POSITIVE);
            this.negative = savedInstanceState.getString(ARG_NEGATIVE);
        }

        // STYLE_NO_TITLE drops the platform dialog title, so only the layout's own title view
        // shows one.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Listeners and the content view cannot be saved, so the instance is kept across recreation.
        setRetainInstance(true);
    }

    public void setContentView(View view) {
        this.contentView = view;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated against the container but not attached; the dialog framework
        // attaches it.
        View v = inflater.inflate(R.layout.prompt_dialog_view, container, false);

        mPromptDialogTitle = (TextView) v.findViewById(R.id.prompt_dialog_title);
        mPromptDialogContent = (LinearLayout) v.findViewById(R.id.prompt_dialog_content);
        mPromptDialogNegativeButton = (Button) v.findViewById(R.id.prompt_dialog_negative_button);
        mPromptDialogPositiveButton = (Button) v.findViewById(R.id.prompt_dialog_positive_button);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An empty title, positive text or negative text skips that part, leaving it as the layout
        // defines it.
        if (!TextUtils.isEmpty(title)) {
            mPromptDialogTitle.setVisibility(View.VISIBLE);
            mPromptDialogTitle.setText(title);
        }
        if (contentView != null) {
            mPromptDialogContent.addView(contentView);
        }
        if (!TextUtils.isEmpty(positive)) {
            mPromptDialogPositiveButton.setVisibility(View.VISIBLE);
            mPromptDialogPositiveButton.setText(positive);
            // If no listener was set before this point, the button still shows but gets no click
            // handler.
            if (mOnPositiveClickListener != null) {
                mPromptDialogPositiveButton.setOnClickListener(mOnPositiveClickListener);
            }
        }
        if (!TextUtils.isEmpty(negative)) {
            mPromptDialogNegativeButton.setVisibility(View.VISIBLE);
            mPromptDialogNegativeButton.setText(negative);
            if (mOnNegativeClickListener != null) {
                mPromptDialogNegativeButton.setOnClickListener(mOnNegativeClickListener);
            }
        }

    }

    @Override
    public void onDestroyView() {
        // The content view goes to the next view, and the old dialog's dismiss must not remove the kept fragment.
        mPromptDialogContent.removeView(contentView);
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(this.title)) {
            outState.putString(ARG_TITLE, this.title);
        }

        if (!TextUtils.isEmpty(this.positive)) {
            outState.putString(ARG_POSITIVE, this.positive);
        }

        if (!TextUtils.isEmpty(this.negative)) {
            outState.putString(ARG_NEGATIVE, this.negative);
        }
    }

    /**
     * Call this before onViewCreated; a later call does not reach a button that is already shown.
     */
    public void setOnPositiveClickListener(View.OnClickListener onClickListener) {
        this.mOnPositiveClickListener = onClickListener;
    }

    public void setOnNegativeClickListener(View.OnClickListener onClickListener) {
        this.mOnNegativeClickListener = onClickListener;
    }
}
