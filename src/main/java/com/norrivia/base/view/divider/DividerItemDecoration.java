/*
 * Reserves gaps and draws a divider drawable between RecyclerView items, along the item axis of a
 * LinearLayoutManager. getItemOffsets reserves the space and onDraw paints the drawable into it.
 * Both use the same size and the same rules for which positions get a line before or after them.
 */
package com.norrivia.base.view.divider;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

/**
 * RecyclerView 的分隔线：showDividers 取 LinearLayout.SHOW_DIVIDER_* 的组合，默认只画在两项之间
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int showDividers;
    /**
     * Inset added to the parent's left padding, used only for lines in vertical lists.
     */
    private int leftMargin;

    public DividerItemDecoration(Drawable divider) {
        this(divider, LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    public DividerItemDecoration(Drawable divider, int showDividers) {
        this.divider = divider;
        this.showDividers = showDividers;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    /**
     * Any layout manager that is not a LinearLayoutManager, including no manager at all, counts as
     * vertical.
     */
    private boolean isVertical(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return !(lm instanceof LinearLayoutManager) || ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.VERTICAL;
    }

    /**
     * Every item but the last gets a trailing line when MIDDLE is set, and the last one gets it
     * when END is set. With count 3, positions 0 and 1 check MIDDLE and position 2 checks END.
     */
    private boolean hasDividerAfter(int position, int count) {
        return position < count - 1 ? (showDividers & LinearLayout.SHOW_DIVIDER_MIDDLE) != 0
                : (showDividers & LinearLayout.SHOW_DIVIDER_END) != 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // Views not bound to an adapter position get no offset.
        if (divider == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        boolean vertical = isVertical(parent);
        int size = vertical ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        // A drawable with no intrinsic size (-1) or a zero size still reserves 1 px.
        size = Math.max(size, 1);
        // Only the first adapter item can get a leading line, and only when BEGINNING is set.
        if (position == 0 && (showDividers & LinearLayout.SHOW_DIVIDER_BEGINNING) != 0) {
            if (vertical) {
                outRect.top = size;
            } else {
                outRect.left = size;
            }
        }
        if (hasDividerAfter(position, count)) {
            if (vertical) {
                outRect.bottom = size;
            } else {
                outRect.right = size;
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        boolean vertical = isVertical(parent);
        int count = state.getItemCount();
        // Only attached children are walked, so lines follow the rows currently laid out.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (vertical) {
                int size = Math.max(divider.getIntrinsicHeight(), 1);
                int left = parent.getPaddingLeft() + leftMargin;
                int right = parent.getWidth() - parent.getPaddingRight();
                if (position == 0 && (showDividers & LinearLayout.SHOW_DIVIDER_BEGINNING) != 0) {
                    // The leading line sits just above the child's top margin, inside the space
                    // the offset reserved.
                    int bottom = child.getTop() - lp.topMargin;
                    divider.setBounds(left, bottom - size, right, bottom);
                    divider.draw(c);
                }
                if (hasDividerAfter(position, count)) {
                    // Trailing lines start just past the child's bottom margin. They span the
                    // parent's width inside its padding, with leftMargin taken off the left.
                    int top = child.getBottom() + lp.bottomMargin;
                    divider.setBounds(left, top, right, top + size);
                    divider.draw(c);
                }
            } else {
                int size = Math.max(divider.getIntrinsicWidth(), 1);
                if (position == 0 && (showDividers & LinearLayout.SHOW_DIVIDER_BEGINNING) != 0) {
                    int right = child.getLeft() - lp.leftMargin;
                    // Horizontal-list lines span the parent's height inside its padding;
                    // leftMargin does not apply here.
                    divider.setBounds(right - size, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
                    divider.draw(c);
                }
                if (hasDividerAfter(position, count)) {
                    int left = child.getRight() + lp.rightMargin;
                    divider.setBounds(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom());
                    divider.draw(c);
                }
            }
        }
    }
}
