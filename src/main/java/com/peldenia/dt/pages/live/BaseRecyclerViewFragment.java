/*
 * Base fragment for a list that supports pull-to-refresh and load-more. onCreateView inflates the
 * layout, enables pulling in both directions, registers the fragment as its own refresh listener,
 * lets the subclass set up the view, and then installs the adapter from createAdapter. Subclasses
 * fetch data in the refresh callbacks and call refreshComplete or loadMoreComplete to end the
 * indicators. These helpers and setPullLoadEnabled use the view built in onCreateView, so they
 * depend on it having run.
 */
package com.peldenia.dt.pages.live;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrivia.base.utils.DialogUtils;
import com.peldenia.dt.R;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshBase;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshRecyclerView;

import dt.peldenia.com.basemodule.base.BaseFragment;
import dt.peldenia.com.basemodule.view.recycler.BaseAdapter;

/**
 * 可下拉刷新、上拉加载的列表页：子类给出适配器、设置列表，并在刷新/加载回调中请求数据
 */
public abstract class BaseRecyclerViewFragment<T> extends BaseFragment implements PullToRefreshBase.OnRefreshListener<RecyclerView> {
    private PullToRefreshRecyclerView pullToRefreshRecyclerView;
    private Dialog loadingView;

    protected abstract BaseAdapter<T> createAdapter();

    protected abstract void initRecyclerView(PullToRefreshRecyclerView recyclerView);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_recycler_view, container, false);
        pullToRefreshRecyclerView = (PullToRefreshRecyclerView) view.findViewById(R.id.pull_list_view);
        pullToRefreshRecyclerView.setPullRefreshEnabled(true);
        pullToRefreshRecyclerView.setPullLoadEnabled(true);
        pullToRefreshRecyclerView.setOnRefreshListener(this);
        // Subclass setup runs before the adapter is attached.
        initRecyclerView(pullToRefreshRecyclerView);
        // The adapter is not kept in a field of this class.
        pullToRefreshRecyclerView.getRefreshableView().setAdapter(createAdapter());
        return view;
    }

    /**
     * Defaults to the runtime subclass name, not the name of this base class.
     */
    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullToRefreshRecyclerView.setPullLoadEnabled(enabled);
    }

    public void refreshComplete() {
        pullToRefreshRecyclerView.onPullDownRefreshComplete();
    }

    public void loadMoreComplete() {
        pullToRefreshRecyclerView.onPullUpRefreshComplete();
    }

    /**
     * The dialog is created by DialogUtils on the first call, and later calls show that same
     * instance again.
     */
    public void showLoadingView() {
        if (loadingView == null) {
            loadingView = DialogUtils.progressIndeterminateDialog(getContext());
        } else {
            loadingView.show();
        }
    }

    /**
     * Does nothing if the dialog has never been created.
     */
    public void hideLoadingView() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
    }
}
