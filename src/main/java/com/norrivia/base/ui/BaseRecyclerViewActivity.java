/*
 * Base list page: sets a layout holding a toolbar, an empty-state view, a pull-to-refresh
 * container and a vertical RecyclerView, and puts a back arrow on the Bar that closes the page. It
 * then asks the subclass for its adapter and calls init. Subclasses supply onRefresh and
 * onLoadMoreRequested and stop the refresh spinner when loading ends.
 */
package com.norrivia.base.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norrivia.base.view.EmptyLayout;
import com.peldenia.dt.R;

/**
 * 列表页基类：标题栏、下拉刷新的列表和空页面；子类给出适配器，加载数据后收起刷新
 */
public abstract class BaseRecyclerViewActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private Bar bar;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshWidget;
    private EmptyLayout emptyLayout;

    protected abstract BaseQuickAdapter getAdapter();

    /** Runs once the views and the adapter are in place. */
    protected abstract void init();

    protected abstract boolean shouldLoadMore();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before new Bar, which looks up the toolbar in this layout.
        setContentView(R.layout.activity_base_recycler_view);
        bar = new Bar(this);
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        swipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        swipeRefreshWidget.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Called once and before init, so the adapter can't depend on state that init creates.
        BaseQuickAdapter adapter = getAdapter();
        // Without this, the adapter never requests more pages.
        if (shouldLoadMore()) {
            adapter.setOnLoadMoreListener(this);
        }
        recyclerView.setAdapter(adapter);
        // Runs after every view is found, so getters such as getEmptyLayout return non-null inside
        // init.
        init();
    }

    public Bar getBar() {
        return bar;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SwipeRefreshLayout getSwipeRefreshWidget() {
        return swipeRefreshWidget;
    }

    public EmptyLayout getEmptyLayout() {
        return emptyLayout;
    }
}
