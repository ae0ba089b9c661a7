/*
 * Header or footer for a pull-to-refresh container. It has a fixed 60dp minimum height, reported
 * as its content size, an optional icon that turns as the user pulls, and a hint text chosen from
 * its state and from whether it is a header or a footer.
 */
package com.peldenia.dt.widgets.pullrefresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新的头部和上拉加载的底部：一个图标和一行提示文字
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

    private final boolean isHeader;
    private final ImageView loadingImage;
    private final TextView hintText;
    private State state = State.NONE;

    public LoadingLayout(Context context, boolean isHeader) {
        super(context);
        this.isHeader = isHeader;
        setGravity(Gravity.CENTER);
        // 60dp in pixels; the icon is a square half that size.
        int height = (int) (60 * context.getResources().getDisplayMetrics().density);
        setMinimumHeight(height);
        loadingImage = new ImageView(context);
        // Hidden until setLoadingResource gives it an image.
        loadingImage.setVisibility(GONE);
        hintText = new TextView(context);
        addView(loadingImage, new LayoutParams(height / 2, height / 2));
        addView(hintText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Sets the first hint text.
        setState(State.RESET);
    }

    public void setLoadingResource(int resId) {
        loadingImage.setImageResource(resId);
        loadingImage.setVisibility(VISIBLE);
    }

    @Override
    public int getContentSize() {
        // The minimum height rather than the measured one, so the size is known before layout;
        // PullToRefreshBase uses it to hide the view and as the pull threshold.
        return getMinimumHeight();
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void onPull(float scaleOfLayout) {
        // A fraction of 1, pulled exactly one content size, turns the icon 180°; 0.5 turns it 90°.
        loadingImage.setRotation(scaleOfLayout * 180);
    }

    @Override
    public void setState(State state) {
        this.state = state;
        switch (state) {
            case RELEASE_TO_REFRESH:
                hintText.setText(isHeader ? "松开后刷新" : "松开后加载");
                break;
            case REFRESHING:
            case LOADING:
                hintText.setText("正在加载...");
                break;
            case NO_MORE_DATA:
                hintText.setText("没有更多数据了");
                break;
            // Any other state, such as RESET or PULL_TO_REFRESH, shows the pull hint.
            default:
                hintText.setText(isHeader ? "下拉可以刷新" : "上拉加载更多");
                break;
        }
    }
}
