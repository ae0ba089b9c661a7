/*
 * Adds the same fixed padding around every item of a RecyclerView. The four dp values are
 * converted to pixels once, at construction.
 */
package com.peldenia.dt.pages.home.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private int spaceLeft;
    private int spaceTop;
    private int spaceRight;
    private int spaceBottom;

    /**
     *
     * @param context
     * @param left unit Dp
     * @param top unit Dp
     * @param right unit Dp
     * @param bottom unit Dp
     */
    public RecyclerViewDivider(Context context, float left, float top, float right, float bottom) {
        spaceLeft = dp2px(context, left);
        spaceTop = dp2px(context, top);
        spaceRight = dp2px(context, right);
        spaceBottom = dp2px(context, bottom);
    }

    private int dp2px(Context context, float vf){
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, vf , context.getResources().getDisplayMetrics());
        // The cast truncates: 1.5 dp at density 3.0 is 4.5 px, which becomes 4.
        return (int) px;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every position gets the same insets, so neighbouring items are separated by bottom plus
        // top, for example 8 + 8 = 16 dp.
        outRect.set(spaceLeft, spaceTop, spaceRight, spaceBottom);
    }
}
