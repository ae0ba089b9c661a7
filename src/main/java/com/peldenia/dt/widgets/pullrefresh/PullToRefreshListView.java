/*
 * Puts a plain ListView into PullToRefreshBase and tells it when the list sits at its top or
 * bottom edge, which is when a drag may reveal the header or footer.
 */
package com.peldenia.dt.widgets.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // attrs are not passed on to the ListView.
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = getRefreshableView();
        Adapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            // With no adapter or no items, pull-down is always allowed, so an empty list can still
            // be refreshed.
            return true;
        }
        View first = listView.getChildAt(0);
        // Ready only when the first item is the first visible row and its top is not scrolled
        // above the list's edge.
        return listView.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView listView = getRefreshableView();
        Adapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            // An empty list never offers pull-up loading.
            return false;
        }
        // getChildAt gives null when there are no children, which the null check below covers.
        View last = listView.getChildAt(listView.getChildCount() - 1);
        // Ready only when the last adapter item is visible and its bottom fits inside the list's
        // height.
        return listView.getLastVisiblePosition() >= adapter.getCount() - 1
                && last != null && last.getBottom() <= listView.getHeight();
    }
}
