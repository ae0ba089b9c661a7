/*
 * A ListView whose height is capped at 350dp. Each measure pass replaces the parent's height spec
 * with an AT_MOST limit, so the list wraps its rows up to that size and scrolls beyond it.
 */
package com.peldenia.dt.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListView;

/**
 * 高度限制的ListView
 */
public class HeightLimitListView extends ListView {

    /**
     * 最大的高度
     */
    public static final int MAX_HEIGHT = 350;

    /**
     * Screen density, read once in init and used to turn MAX_HEIGHT from dp into pixels.
     */
    private float density;

    public HeightLimitListView(Context context) {
        super(context);
        init();
    }

    public HeightLimitListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeightLimitListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The incoming spec is discarded, even an EXACTLY one; at density 3 the cap is 350 × 3 =
        // 1050 px.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MAX_HEIGHT * density), MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    private void init() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;
    }
}
