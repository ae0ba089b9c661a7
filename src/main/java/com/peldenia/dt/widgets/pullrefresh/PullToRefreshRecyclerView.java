/*
 * Wraps a RecyclerView in the PullToRefreshBase gesture container and reports whether the list
 * sits at its top or bottom edge. createRefreshableView builds the inner RecyclerView from the
 * same XML attributes. The two readiness checks get it back through getRefreshableView and read
 * only the adapter's item count and the positions and edges of the first and last attached
 * children.
 */
package com.peldenia.dt.widgets.pullrefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        return new RecyclerView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullDown() {
        // With no adapter the result stays false, so no pull is allowed, while an empty adapter
        // allows pull-down at once.
        boolean ret = false;
        RecyclerView recyclerView = getRefreshableView();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        if (null != adapter) {
            if (adapter.getItemCount() <= 0) {
                ret = true;
            } else {
                View firstChild = recyclerView.getChildAt(0);
                if (null != firstChild) {
                    int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
                    // The first attached child must be adapter position 0, or unbound (-1), and
                    // its top must not be above the RecyclerView's top.
                    ret = childAdapterPosition <= 0
                            && firstChild.getTop() >= recyclerView.getTop();
                }
            }
        }

        return ret;
    }

    @Override
    protected boolean isReadyForPullUp() {
        boolean ret = false;
        RecyclerView recyclerView = getRefreshableView();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        // Unlike pull-down, an empty adapter never allows pull-up.
        if (null != adapter && adapter.getItemCount() > 0) {
            int childCount = recyclerView.getChildCount();
            if (childCount > 0) {
                View lastChild = recyclerView.getChildAt(childCount - 1);
                if (null != lastChild) {
                    int childAdapterPosition = recyclerView.getChildAdapterPosition(lastChild);
                    // With 10 items, the last attached child must be at position 9 and its bottom
                    // must not reach past the RecyclerView's bottom.
                    ret = childAdapterPosition >= adapter.getItemCount() - 1
                            && lastChild.getBottom() <= recyclerView.getBottom();
                }
            }
        }

        return ret;
    }
}
