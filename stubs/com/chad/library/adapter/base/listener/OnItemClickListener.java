package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Stand-in for the item click listener of the BaseRecyclerViewAdapterHelper library 2.x, which no
 * registry serves: added to a RecyclerView as a touch listener, it reports taps and long presses
 * on a row of its BaseQuickAdapter by the row's data position; its header and footer rows are no
 * items and report none.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector detector;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView recyclerView, MotionEvent e) {
        if (detector == null) {
            detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    View child = item(recyclerView, event);
                    if (child != null) {
                        onSimpleItemClick(adapter(recyclerView), child, position(recyclerView, child));
                    }
                    return child != null;
                }

                @Override
                public void onLongPress(MotionEvent event) {
                    View child = item(recyclerView, event);
                    if (child != null) {
                        onItemLongClick(adapter(recyclerView), child, position(recyclerView, child));
                    }
                }
            });
        }
        detector.onTouchEvent(e);
        return false;
    }

    /** The item row under the touch, or null (none, a header or a footer) */
    private static View item(RecyclerView recyclerView, MotionEvent event) {
        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
        int position = child == null ? -1 : position(recyclerView, child);
        return position >= 0 && position < adapter(recyclerView).getData().size() ? child : null;
    }

    private static BaseQuickAdapter adapter(RecyclerView recyclerView) {
        return (BaseQuickAdapter) recyclerView.getAdapter();
    }

    private static int position(RecyclerView recyclerView, View child) {
        return recyclerView.getChildAdapterPosition(child) - adapter(recyclerView).getHeaderLayoutCount();
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
