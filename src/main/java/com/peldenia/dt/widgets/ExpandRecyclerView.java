/*
 * A RecyclerView whose measured height is allowed to reach its full content height instead of the
 * height its parent offers.
 */
package com.peldenia.dt.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 在可滚动的列表中完全展开的 RecyclerView：高度为全部条目之和
 */
public class ExpandRecyclerView extends RecyclerView {

    public ExpandRecyclerView(Context context) {
        super(context);
    }

    public ExpandRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two
        // bits store the mode. Using it as an AT_MOST bound ignores the parent's height limit.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
