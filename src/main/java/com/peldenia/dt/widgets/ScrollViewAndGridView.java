/*
 * A GridView that reports its full content height, so it can sit inside a ScrollView and show
 * every row without scrolling itself.
 */
package com.peldenia.dt.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 在 ScrollView 里完整展开的 GridView
 */
public class ScrollViewAndGridView extends GridView {

    public ScrollViewAndGridView(Context context) {
        super(context);
    }

    public ScrollViewAndGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewAndGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest value a MeasureSpec can hold. With AT_MOST, the
        // grid measures every row instead of being capped by the height the ScrollView offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
