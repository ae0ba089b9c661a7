package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Stand-in for the item click listener of the BaseRecyclerViewAdapterHelper library 2.x, which no
 * registry serves: added to a RecyclerView as a touch listener, it reports taps and long presses
 * on a row of its BaseQuickAdapter by the row's data position.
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
                    View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                    if (child != null) {
                        onSimpleItemClick(adapter(recyclerView), child, position(recyclerView, child));
                    }
                    return child != null;
                }

                @Override
                public void onLongPress(MotionEvent event) {
                    View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                    if (child != null) {
                        onItemLongClick(adapter(recyclerView), child, position(recyclerView, child));
                    }
                }
            });
        }
        detector.onTouchEvent(e);
        return false;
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
