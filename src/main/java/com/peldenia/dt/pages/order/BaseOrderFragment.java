/*
 * Shows a paged, pull-to-refresh list of orders and leaves the actual request to subclasses
 * through loadData. Every request, first page or next, reports to one shared observer. That
 * observer appends results, advances pageIndex and decides whether pull-up loading stays enabled.
 * Pulling down or tapping the empty layout reloads from page 0, while pulling up requests
 * pageIndex as it stands. Page index, page size, loaded rows and the load-more flag are saved with
 * the instance state and restored in onViewCreated, and in that case no initial request is made.
 */
package com.peldenia.dt.pages.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.ui.BaseFragment;
import com.norrivia.base.view.EmptyLayout;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.OrderEntity;
import com.peldenia.dt.pages.userspace.OrderDetailNewActivity;
import com.peldenia.dt.pages.userspace.OrderFormAdapter;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshBase;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscription;

public abstract class BaseOrderFragment extends BaseFragment {

    private EmptyLayout mEmptyLayout;
    private PullToRefreshListView mPullListView;
    private OrderFormAdapter mAdapter;
    /**
     * Index of the next page to request. It starts at 0, is reset to 0 for a first-page reload and
     * is incremented in onNext.
     */
    private int pageIndex;
    private int pageSize = 10;
    /**
     * Kept so that loadFirstPage refuses to start while an earlier first-page request is still
     * subscribed.
     */
    private Subscription mFirstPageSubscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmptyLayout = (EmptyLayout) view.findViewById(R.id.empty_layout);
        mPullListView = (PullToRefreshListView) view.findViewById(R.id.orderform_listView);
        mPullListView.setClickable(true);
        mPullListView.setPullLoadEnabled(true);
        mPullListView.setOnRefreshListener(mOnRefreshListener);
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                loadFirstPage();
            }
        });
        ListView mListView = mPullListView.getRefreshableView();
        mListView.setOnItemClickListener(itemClickListener);
        // Created with a null list; later steps add to the list returned by getDataList().
        mAdapter = new OrderFormAdapter(null, getContext());

        // On recreation the saved rows are added before the adapter is attached, so the list shows
        // without a new request.
        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt("page_index");
            pageSize = savedInstanceState.getInt("page_size");
            List<OrderEntity.OrderValue> values = savedInstanceState.getParcelableArrayList("entity");
            if (values != null) {
                mAdapter.getDataList().addAll(values);
            }
            mPullListView.setPullLoadEnabled(savedInstanceState.getBoolean("load_more_enable", true));
        }

        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a fresh start loads page 0; on restore, onViewCreated has already filled the
        // adapter.
        if (savedInstanceState == null) {
            mEmptyLayout.setType(2);
            mFirstPageSubscription = loadData(pageIndex, pageSize, observer);
            addSubscription(mFirstPageSubscription);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page_index", pageIndex);
        outState.putInt("page_size", pageSize);
        // The raw cast needs getDataList() to be an ArrayList of Parcelable order values, matching
        // what onViewCreated reads back.
        outState.putParcelableArrayList("entity", (ArrayList) mAdapter.getDataList());
        outState.putBoolean("load_more_enable", mPullListView.isPullLoadEnabled());
    }

    private void loadFirstPage() {
        // Ignores repeated pull-downs or taps while a first-page load is still running.
        if (mFirstPageSubscription != null && !mFirstPageSubscription.isUnsubscribed()) {
            return;
        }
        // Resetting to 0 makes onNext clear the old rows before it adds the new page.
        pageIndex = 0;
        mFirstPageSubscription = loadData(pageIndex, pageSize, observer);
        addSubscription(mFirstPageSubscription);
    }

    //item点击事件
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            OrderEntity.OrderValue value = mAdapter.getItem(position);
            // A null item is ignored; otherwise the order's rid opens the detail screen.
            if (value != null) {
                OrderDetailNewActivity.startActivityWithRid(parent.getContext(), value.getRid());
            }

        }
    };


    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadFirstPage();
            Log.e("刷新下拉", "kk");
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Requests the current pageIndex, which onNext has already advanced past the last
            // loaded page; this subscription is not tracked in mFirstPageSubscription.
            addSubscription(loadData(pageIndex, pageSize, observer));
            Log.e("刷新上拉", "kk");
        }
    };


    /**
     * Shared by every request, so its callbacks read pageIndex as it is at delivery time.
     */
    private ResonseObserver<OrderEntity> observer = new ResonseObserver<OrderEntity>() {
        @Override
        public void onCompleted() {
            // Both indicators are ended because the same observer serves pull-down and pull-up
            // requests.
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
            // The empty layout gets type 4 if rows are already shown, and type 1 otherwise.
            mEmptyLayout.setType(mAdapter.getDataList().size() > 0 ? 4 : 1);
        }

        @Override
        public void onNext(OrderEntity mOrderEntity) {
            if (mOrderEntity != null) {
                List<OrderEntity.OrderValue> orderValues = mOrderEntity.getData();
                if (pageIndex == 0) {
                    mAdapter.getDataList().clear();
                }
                //设置可上拉加载更多
                if (orderValues == null || orderValues.size() < pageSize) {
                    // Example with pageSize 10: a page of 7 items, or no data, disables pull-up,
                    // while a full page of 10 keeps it on.
                    mPullListView.setPullLoadEnabled(false);
                } else {
                    mPullListView.setPullLoadEnabled(true);
                }
                // Advanced before the rows are added, so once page 0 arrives the next pull-up asks
                // for page 1.
                pageIndex++;
                if (orderValues != null) {
                    mAdapter.getDataList().addAll(orderValues);
                }
                mAdapter.notifyDataSetChanged();
                // Type 3 if nothing has loaded at all, and type 4 otherwise.
                if (mAdapter.getDataList().size() == 0) {
                    mEmptyLayout.setType(3);
                } else {
                    mEmptyLayout.setType(4);
                }
            }
        }
    };

    /**
     * Subclasses must deliver to the given observer on the main thread, since it touches views,
     * and return the subscription so it can be registered with addSubscription.
     */
    abstract protected Subscription loadData(int pageIndex, int pageSize, Observer<OrderEntity> observer);
}
