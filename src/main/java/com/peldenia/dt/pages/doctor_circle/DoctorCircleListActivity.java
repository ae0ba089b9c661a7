/*
 * Shows a paged list of circles with pull-to-refresh, filled from UnionGroupDao.querydoctorcircle.
 * The pageNum field ties the gestures together. Pull-down resets it to 0 and clears the adapter,
 * pull-up increments it, and loadData requests that page and appends the rows. A failed request
 * steps the page back. The EmptyLayout type is chosen by whether the adapter holds any rows, and
 * tapping that layout reloads the current page.
 */
package com.peldenia.dt.pages.doctor_circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.base.view.EmptyLayout;
import com.peldenia.dt.R;
import com.peldenia.dt.api.UnionGroupDao;
import com.peldenia.dt.entities.doctorcircle.HotCircleEntity;
import com.peldenia.dt.pages.doctor_circle.adapter.DoctorCircleListAdapter;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshBase;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshRecyclerView;
import com.umeng.socialize.utils.ContextUtil;

import java.util.ArrayList;
import java.util.List;

public class DoctorCircleListActivity extends BaseActivity {

    private PullToRefreshRecyclerView mPullRecyclerView;
    private RecyclerView mRecyclerView;
    private DoctorCircleListAdapter circleAdapter;
    /**
     * Zero-based page index; onError decrements it, so if page 2 fails it returns to 1 and the
     * next pull-up asks for page 2 again.
     */
    private int pageNum = 0;
    private EmptyLayout mEmptyLayout;

    /**
     * Starts the screen with no extras.
     */
    public static void startActivityByType(Context context) {
        Intent intent = new Intent(context, DoctorCircleListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_circle_list);
        initBar();
        initView();
    }

    private void initBar() {
        Bar bar = new Bar(this);
        bar.setTitle("医生圈");
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                onBackPressed();
            }
        });
    }

    private void initView() {
        mPullRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.pull_recycler_view);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        // Both gestures are enabled: pull-down reloads from page 0 and pull-up fetches the next
        // page.
        mPullRecyclerView.setPullLoadEnabled(true);
        mPullRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView = mPullRecyclerView.getRefreshableView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ContextUtil.getContext()));
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.buildDrawingCache(false);
        circleAdapter = new DoctorCircleListAdapter(new ArrayList<HotCircleEntity>());
        mRecyclerView.setAdapter(circleAdapter);

        mPullRecyclerView.setOnRefreshListener(onRefreshListener);
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Retries the current pageNum; its rows are appended to whatever the adapter
                // already holds.
                loadData();
            }
        });
        loadData();


    }

    private PullToRefreshBase.OnRefreshListener<RecyclerView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            pageNum = 0;
            // The adapter is cleared before the request, so page 0 replaces the old rows instead
            // of being appended to them.
            circleAdapter.getData().clear();
            circleAdapter.notifyDataSetChanged();
            loadData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            pageNum++;
            loadData();
        }
    };

    private void loadData() {
        // Each response is appended in onNext; the refresh indicators are only stopped in
        // onCompleted or onError.
        addSubscription(UnionGroupDao.querydoctorcircle(pageNum).subscribe(new ResonseObserver<List<HotCircleEntity>>() {
            @Override
            public void onCompleted() {
                // Both indicators are stopped because the load may have come from either gesture
                // or from the first load.
                mPullRecyclerView.onPullDownRefreshComplete();
                mPullRecyclerView.onPullUpRefreshComplete();
            }

            @Override
            public void onNext(List<HotCircleEntity> hotCircleEntities) {
                circleAdapter.addData(hotCircleEntities);
                // The adapter keeps every page fetched since the last pull-down, so the row count
                // below includes earlier pages.
                circleAdapter.notifyDataSetChanged();
                // The layout type depends on how many rows the adapter holds after this response
                // is appended.
                mEmptyLayout.setType(circleAdapter.getData().size() > 0 ? 4 : 5);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The guard keeps pageNum at 0 or above when the first load or a pull-down fails.
                if (pageNum > 0) {
                    pageNum--;
                }
                // When rows are already shown, the error keeps type 4 so the list stays visible;
                // type 1 is used only when the adapter is empty.
                mEmptyLayout.setType(circleAdapter.getData().size() > 0 ? 4 : 1);
                mPullRecyclerView.onPullDownRefreshComplete();
                mPullRecyclerView.onPullUpRefreshComplete();
            }
        }));
    }


}
