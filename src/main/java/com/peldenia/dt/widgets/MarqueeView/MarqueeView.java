/*
 * A ViewFlipper whose views are replaced as a set through setViews and that flips between them on
 * a fixed interval.
 */
package com.peldenia.dt.widgets.MarqueeView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import java.util.ArrayList;

/**
 * 上下滚动轮播几条提示
 */
public class MarqueeView extends ViewFlipper {

    /**
     * Interval in milliseconds, so each view stays for three seconds.
     */
    private static final int INTERVAL = 3000;

    public MarqueeView(Context context) {
        super(context);
        setFlipInterval(INTERVAL);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL);
    }

    public void setViews(ArrayList<View> views) {
        // Old views are removed first, so the list passed in replaces the current set.
        removeAllViews();
        for (View view : views) {
            addView(view);
        }
    }
}
