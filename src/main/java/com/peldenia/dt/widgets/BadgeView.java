/*
 * A red TextView badge with white text that attaches itself to a target view by wrapping the
 * target in a FrameLayout and sitting on top of it. Position, margins and size are only stored by
 * the setters; show() turns them into FrameLayout parameters, so it must be called again after
 * they change.
 */
package com.peldenia.dt.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：把目标视图包进一个 FrameLayout，在它的一角显示数字
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private int badgePosition = POSITION_TOP_RIGHT;
    private int horizontalMargin;
    private int verticalMargin;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.RED);
        // Hidden until show(), so creating a badge changes nothing visible.
        setVisibility(GONE);
        applyTo(target);
    }

    private void applyTo(View target) {
        ViewGroup parent = target == null ? null : (ViewGroup) target.getParent();
        // A target with no parent gets no container, and the badge is then never attached.
        if (parent == null) {
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        // The container takes the target's old index and layout params, so the surrounding layout
        // keeps its shape.
        parent.addView(container, index, lp);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so the badge draws above it.
        container.addView(this);
    }

    private int dp(int value) {
        // Converts dp to pixels, rounding by adding 0.5: 4dp at density 2.75 gives 11.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
    }

    public void setBadgeMargin(int margin) {
        setBadgeMargin(margin, margin);
    }

    /**
     * Margins here are in pixels; setBadgeMarginDp converts from dp first.
     */
    public void setBadgeMargin(int horizontal, int vertical) {
        horizontalMargin = horizontal;
        verticalMargin = vertical;
    }

    public void setBadgeMarginDp(int margin) {
        setBadgeMargin(dp(margin));
    }

    /** Size in dp. */
    public void setWidthHeight(int widthDp, int heightDp) {
        width = dp(widthDp);
        height = dp(heightDp);
    }

    public void show() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            default:
                // Any unknown position value falls back to top right.
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        // The same margin on both sides keeps the offset from the chosen corner correct, whichever
        // corner is used.
        lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        setLayoutParams(lp);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
