/*
 * A ListView that calls onTopRefresh when the user scrolls to the first item of a list taller than
 * the screen. It acts as its own scroll listener and records the scroll state so it can tell user
 * scrolling from layout. A refreshing flag blocks further calls until onTopRefreshFinished.
 */
package com.peldenia.dt.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 用户滚动到顶部时自动加载更早的内容；布局时停在顶部不算
 */
public class TopAutoRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnTopRefreshListener {
        void onTopRefresh();
    }

    private OnTopRefreshListener onTopRefreshListener;
    private boolean topRefreshEnable = true;
    /**
     * Set just before onTopRefresh is called and cleared only by onTopRefreshFinished; the caller
     * must call it or no further refresh happens.
     */
    private boolean refreshing = false;
    /**
     * Latest state from onScrollStateChanged; scroll callbacks while idle never trigger a refresh.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    public TopAutoRefreshListView(Context context) {
        super(context);
        // Registers itself as the scroll listener. An external setOnScrollListener would replace
        // this and stop the top refresh.
        setOnScrollListener(this);
    }

    public TopAutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnTopRefreshListener(OnTopRefreshListener onTopRefreshListener) {
        this.onTopRefreshListener = onTopRefreshListener;
    }

    public void setTopRefreshEnable(boolean topRefreshEnable) {
        this.topRefreshEnable = topRefreshEnable;
    }

    public void onTopRefreshFinished() {
        refreshing = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // Checks the conditions again when the state changes, so a touch that starts while already
        // at the top still triggers.
        onScroll(view, getFirstVisiblePosition(), getChildCount(), getCount());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list must be at the top, the user must be scrolling, the item count must exceed the
        // visible count, refresh must be enabled and not already running, and a listener must be
        // set.
        if (firstVisibleItem == 0 && scrollState != SCROLL_STATE_IDLE && totalItemCount > visibleItemCount && topRefreshEnable && !refreshing
                && onTopRefreshListener != null) {
            refreshing = true;
            onTopRefreshListener.onTopRefresh();
        }
    }
}
