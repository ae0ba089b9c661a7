/*
 * Shows a prompt dialog with an optional title, an optional message and up to two buttons. A
 * caller builds it through newInstance, which puts the four strings in the arguments bundle.
 * onCreate reads them back, and onViewCreated fills only the parts whose text is non-empty.
 * onSaveInstanceState writes the non-empty strings so a recreated dialog can restore them. Click
 * listeners are plain fields set through the two setters, and they are attached to the buttons
 * only if set before the view is created.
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

public class PromptDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_MESSAGE = "arg_message";
    private static final String ARG_POSITIVE = "arg_positive";
    private static final String ARG_NEGATIVE = "arg_negative";
    private static final String POSITIVE_VALUE = "确认";
    private static final String NEGATIVE_VALUE = "取消";

    //标题
    private String title;
    //消息内容
    private String message;
    //肯定
    private String positive;
    //否定
    private String negative;
    //标题TextView
    private TextView mPromptDialogTitle;
    //dialog内容
    private LinearLayout mPromptDialogContent;
    //否定的按钮
    private Button mPromptDialogNegativeButton;
    //肯定的按钮
    private Button mPromptDialogPositiveButton;

    //肯定的监听器
    private View.OnClickListener mOnPositiveClickListener;
    //否定的监听器
    private View.OnClickListener mOnNegativeClickListener;

    /**
     * Any of the four strings may be null or empty; an empty title, message or button label means
     * that part is not filled in or made visible.
     */
    public static PromptDialogFragment newInstance(String title, String message, String positive, String negative) {
        PromptDialogFragment fragment = new PromptDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE, positive);
        args.putString(ARG_NEGATIVE, negative);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments supply the starting values, with "" for any missing entry.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE, "");
            message = getArguments().getString(ARG_MESSAGE, "");
            positive = getArguments().getString(ARG_POSITIVE, "");
            negative = getArguments().getString(ARG_NEGATIVE, "");
        }
        // Saved state replaces the argument values after recreation. Only non-empty values were
        // saved, so a missing title or message comes back as null and a missing button label as
        // ""; both count as empty below.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(ARG_TITLE);
            message = savedInstanceState.getString(ARG_MESSAGE);
            positive = savedInstanceState.getString(ARG_POSITIVE, "");
            negative = savedInstanceState.getString(ARG_NEGATIVE, "");

        }
        // Drops the platform dialog title, because the title is drawn by the layout's own
        // TextView.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The four views found here are used in onViewCreated; the casts assume the layout
        // declares these ids with these view types.
        View rootView = inflater.inflate(R.layout.prompt_dialog_view, container, false);
        mPromptDialogTitle = (TextView) rootView.findViewById(R.id.prompt_dialog_title);
        mPromptDialogContent = (LinearLayout) rootView.findViewById(R.id.prompt_dialog_content);
        mPromptDialogNegativeButton = (Button) rootView.findViewById(R.id.prompt_dialog_negative_button);
        mPromptDialogPositiveButton = (Button) rootView.findViewById(R.id.prompt_dialog_positive_button);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title view is only touched when there is text, so with an empty title it keeps the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(title)) {
            mPromptDialogTitle.setVisibility(View.VISIBLE);
            mPromptDialogTitle.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            // The message view is created in code rather than taken from the layout, so it has
            // default text styling.
            TextView textView = new TextView(getActivity());
            textView.setText(message);
            mPromptDialogContent.addView(textView);
        }
        if (!TextUtils.isEmpty(positive)) {
            mPromptDialogPositiveButton.setVisibility(View.VISIBLE);
            mPromptDialogPositiveButton.setText(positive);
            // The listener is bound only if it was set before this runs. A later setter call
            // leaves this button without a handler. So does recreation, since listeners are not
            // saved. The fragment itself never dismisses on a click.
            if (mOnPositiveClickListener != null) {
                mPromptDialogPositiveButton.setOnClickListener(mOnPositiveClickListener);
            }
        }
        if (!TextUtils.isEmpty(negative)) {
            mPromptDialogNegativeButton.setVisibility(View.VISIBLE);
            mPromptDialogNegativeButton.setText(negative);
            // Same rule as the positive button: only a listener set before view creation is
            // attached.
            if (mOnNegativeClickListener != null) {
                mPromptDialogNegativeButton.setOnClickListener(mOnNegativeClickListener);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empty values are skipped, which is why onCreate must handle missing keys on restore.
        if (!TextUtils.isEmpty(title)) {
            outState.putString(ARG_TITLE, title);
        }
        if (!TextUtils.isEmpty(message)) {
            outState.putString(ARG_MESSAGE, message);
        }
        if (!TextUtils.isEmpty(positive)) {
            outState.putString(ARG_POSITIVE, positive);
        }
        if (!TextUtils.isEmpty(negative)) {
            outState.putString(ARG_NEGATIVE, negative);
        }
    }

    /**
     * Takes effect only for a view created after this call; see onViewCreated.
     */
    public void setOnPositiveClickListener(View.OnClickListener onClickListener) {
        mOnPositiveClickListener = onClickListener;
    }

    public void setOnNegativeClickListener(View.OnClickListener onClickListener) {
        mOnNegativeClickListener = onClickListener;
    }
}
