/*
 * Base list fragment: inflates a layout holding an empty-state view, a pull-to-refresh container
 * and a vertical RecyclerView, then asks the subclass for its adapter and calls init. Subclasses
 * still supply onRefresh and onLoadMoreRequested from the two listener interfaces. They also fill
 * the adapter and stop the refresh spinner when data arrives.
 */
package com.norrivia.base.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norrivia.base.view.EmptyLayout;
import com.peldenia.dt.R;

/**
 * 列表片段基类：下拉刷新的列表和空页面；子类给出适配器，加载数据后收起刷新
 */
public abstract class BaseRecyclerFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshWidget;
    private EmptyLayout emptyLayout;

    protected abstract BaseQuickAdapter getAdapter();

    /** Runs once the views and the adapter are in place. */
    protected abstract void init();

    protected abstract boolean shouldLoadMore();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_recycler, container, false);
        emptyLayout = (EmptyLayout) view.findViewById(R.id.empty_layout);
        // hidden until a subclass shows a state: the list's own spinner shows the loading
        emptyLayout.dismiss();
        swipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        // Pulling down calls this fragment's onRefresh.
        swipeRefreshWidget.setOnRefreshListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Called on every view creation and before init, so the adapter must be ready without
        // anything init sets up.
        BaseQuickAdapter adapter = getAdapter();
        // Load-more is wired only when the subclass asks; otherwise the adapter never calls
        // onLoadMoreRequested.
        if (shouldLoadMore()) {
            adapter.setOnLoadMoreListener(this);
        }
        recyclerView.setAdapter(adapter);
        // Runs last, so init can rely on the getters below returning the views.
        init();
        return view;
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
