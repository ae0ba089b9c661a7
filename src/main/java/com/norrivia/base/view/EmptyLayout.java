/*
 * A centered column holding a spinner and a tip line, which shows one state at a time. setType
 * decides what is visible, and taps reach the listener only in the retry states. It starts in the
 * loading state.
 */
package com.norrivia.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表或页面的空状态：加载中、网络错误、没有数据；type 4 收起
 */
public class EmptyLayout extends LinearLayout implements View.OnClickListener {

    /**
     * These are the values setType accepts. Any other int leaves the layout visible, hides the
     * spinner and keeps the previous tip text.
     */
    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;
    public static final int NODATA_ENABLE_CLICK = 5;

    private final ProgressBar progressBar;
    private final TextView tipText;
    private OnClickListener listener;
    private int type = NETWORK_LOADING;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Clickable, so taps on the empty area are consumed here and do not pass to views beneath.
        setClickable(true);
        progressBar = new ProgressBar(context);
        tipText = new TextView(context);
        tipText.setGravity(Gravity.CENTER);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tipText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
        // This runs only after both children are added, because setType touches progressBar and
        // tipText.
        setType(NETWORK_LOADING);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        // HIDE_LAYOUT collapses the whole view with GONE so it takes no space; every other value
        // makes it visible again.
        setVisibility(type == HIDE_LAYOUT ? GONE : VISIBLE);
        progressBar.setVisibility(type == NETWORK_LOADING ? VISIBLE : GONE);
        // There is no case for HIDE_LAYOUT, so the tip keeps its last text while hidden.
        switch (type) {
            case NETWORK_ERROR:
                tipText.setText("网络异常，点击重试");
                break;
            case NETWORK_LOADING:
                tipText.setText("加载中...");
                break;
            case NODATA:
                tipText.setText("暂无数据");
                break;
            case NODATA_ENABLE_CLICK:
                tipText.setText("暂无数据，点击重试");
                break;
        }
    }

    public void dismiss() {
        setType(HIDE_LAYOUT);
    }

    public void setOnLayoutClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the error and clickable no-data states retry.
        if (listener != null && (type == NETWORK_ERROR || type == NODATA_ENABLE_CLICK)) {
            listener.onClick(v);
        }
    }
}
