/*
 * Item decoration that leaves equal horizontal gaps between carousel pages.
 */
package com.peldenia.dt.pages.home.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 横向轮播的间隔：每页左右各留 space（dp）的一半
 */
public class BannerDivider extends RecyclerView.ItemDecoration {
    private final int halfSpace;

    public BannerDivider(Context context, int space) {
        // Converts dp to px, halves it and rounds: space 10 at density 3 gives 15 px per side, so
        // neighbouring pages sit 30 px apart.
        halfSpace = (int) (space * context.getResources().getDisplayMetrics().density / 2 + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = halfSpace;
        outRect.right = halfSpace;
    }
}
