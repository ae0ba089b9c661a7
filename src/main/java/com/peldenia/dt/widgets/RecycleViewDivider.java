/*
 * Loads a drawable from a resource id and passes it to DividerItemDecoration, which draws the
 * dividers.
 */
package com.peldenia.dt.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.norrivia.base.view.divider.DividerItemDecoration;

/**
 * 列表分隔线：用给定的图片画在两项之间（方向随列表的 LayoutManager）
 */
public class RecycleViewDivider extends DividerItemDecoration {

    public RecycleViewDivider(Context context, int orientation, int drawableId) {
        super(ContextCompat.getDrawable(context, drawableId));
    }
}
