/*
 * Shows a paged list of follow-up plans matching a filter that arrives in the launching Intent,
 * loaded from FollowUpDao.dfollowuplistfilter into a FollowUpVisitListAdapter inside a
 * pull-to-refresh list. initParam reads the filter, then initView builds the list and starts the
 * first loadData; later loads come from the pull listener or the retry button. The fields page and
 * isFristLoading are shared by loadData's observer and the refresh listener. page names the next
 * page to request, and isFristLoading chooses between the full-screen loading view and the pull
 * indicators. Leaving through the title-bar buttons or the back key returns one of two result
 * codes to the caller.
 */
package com.peldenia.dt.pages.visit;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.FollowUpDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.visit.FollowUpFilterEntity;
import com.peldenia.dt.entities.visit.FollowUpListEntities;
import com.peldenia.dt.entities.visit.FollowUpListEntity;
import com.peldenia.dt.widgets.RecycleViewDivider;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshBase;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshRecyclerView;

import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 随访计划筛选结果
 */
public class FollowUpResultActivity extends BaseActionBarActivity{
    public static final int REQ_RESULT_CODE = 200;
    private static final String FOLLOW_UP_FILTER = "FOLLOW_UP_FILTER";
    /**
     * Result code returned when the user taps the "重新筛选" (filter again) text in the title bar.
     */
    private static final int NOT_FINISH = 504;
    /**
     * Result code returned when the user taps the left title-bar view or presses back.
     */
    private static final int IS_FINISH = 505;

    private PullToRefreshRecyclerView listFollowUpResult;
    private RecyclerView mRecyclerView;
    private LinearLayout llNotFoundHint;
    private List<FollowUpListEntity> followUpList;
    private FollowUpVisitListAdapter listAdapter;
    private int page = 1;
    /**
     * Cleared only in onCompleted, so after a failed first load it stays true and a retry shows
     * the full-screen loading view again.
     */
    private boolean isFristLoading =  true;
    private FollowUpFilterEntity followUpFilterEntity;
    private FollowUpRefreshListener followUpRefreshListener;

    /**
     * Puts the filter under the FOLLOW_UP_FILTER key as a Parcelable extra, which is the key
     * initParam reads it back from.
     */
    public static Intent startFollowUpResultActivity(Context context, FollowUpFilterEntity followUpFilterEntity) {
        Intent intent = new Intent(context, FollowUpResultActivity.class);
        intent.putExtra(FOLLOW_UP_FILTER, followUpFilterEntity);
        return intent;
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_follow_up_result, null);
    }

    @Override
    protected void initParam() {
        super.initParam();
        // Null when the extra is absent, and loadData then shows the error view without sending
        // any request.
        followUpFilterEntity = getIntent().getParcelableExtra(FOLLOW_UP_FILTER);
        followUpList = new ArrayList<>();
    }

    @Override
    public void clickMyTextViewRight() {
        setResult(NOT_FINISH);
        finish();
    }

    @Override
    public void clickMyLeftView() {
        setResult(IS_FINISH);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is routed through clickMyLeftView so the IS_FINISH result is set before
                // finishing; super.onKeyDown still runs afterwards.
                clickMyLeftView();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void clickButtonRetry() {
        super.clickButtonRetry();
        // page is not advanced on failure, so the retry asks again for the same page that failed.
        hideErrorView();
        loadData();
    }

    @Override
    protected void initView() {
        super.initView();
        setMyTextViewRight("重新筛选");
        setMyActionBarTitle("筛选结果");
        listFollowUpResult = findViewById(R.id.list_follow_up_result);
        llNotFoundHint = findViewById(R.id.ll_not_found_hint);

        followUpRefreshListener = new FollowUpRefreshListener();

        RecycleViewDivider divider = new RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL, R.drawable.divider);

        // The adapter starts with the empty list, but onNext later swaps followUpList for a new
        // object, so new data reaches the adapter only through changeDataAndRefresh.
        listAdapter = new FollowUpVisitListAdapter(this, followUpList, REQ_RESULT_CODE);
        listFollowUpResult.setOnRefreshListener(followUpRefreshListener);
        listFollowUpResult.setPullLoadEnabled(true);
        listFollowUpResult.setPullRefreshEnabled(true);
        mRecyclerView = listFollowUpResult.getRefreshableView();
        mRecyclerView.addItemDecoration(divider);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.buildDrawingCache(false);
        mRecyclerView.setAdapter(listAdapter);
        loadData();
    }

    private void loadData() {
        if (isFristLoading) {
            showLoadingView();
        }

        if (followUpFilterEntity != null) {
            // Requests the page held in page, which starts at 1.
            addSubscription(FollowUpDao.dfollowuplistfilter(followUpFilterEntity, page)

                    .subscribe(new ResonseObserver<FollowUpListEntities>() {
                        @Override
                        public void onNext(FollowUpListEntities planlist) {
                            if (planlist != null) {
                                List<FollowUpListEntity> followUpListEntities = planlist.getPlanlist();
                                if (followUpListEntities != null && followUpListEntities.size() > 0) {
                                    // Page 1 replaces the list and later pages append to it. For
                                    // example, 10 items on page 1 leave 10 rows and page at 2, and
                                    // 10 more on a pull-up leave 20 rows and page at 3.
                                    if (page == 1) {
                                        followUpList.clear();
                                        // The list object returned by the server becomes the one
                                        // that later pages are appended to.
                                        followUpList = followUpListEntities;
                                    } else {
                                        followUpList.addAll(followUpListEntities);
                                    }
                                    llNotFoundHint.setVisibility(View.GONE);
                                    listAdapter.changeDataAndRefresh(followUpList);
                                    page++;
                                } else {
                                    // Only an empty first page shows the not-found hint. An empty
                                    // later page changes nothing and leaves page as it is, so the
                                    // next pull-up asks for that page again.
                                    if (page == 1) {
                                        llNotFoundHint.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCompleted() {
                            LogDebug.i(isFristLoading + "");
                            // The first completion only hides the full-screen loader. Later
                            // completions close both pull indicators, because either pull
                            // direction may have started the request.
                            if (isFristLoading) {
                                isFristLoading = false;
                                hideLoadingView();
                            } else {
                                listFollowUpResult.onPullUpRefreshComplete();
                                listFollowUpResult.onPullDownRefreshComplete();
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // The error view is shown on every failure, whether the request came
                            // from the first load or from a pull.
                            showErrorView();
                            if(isFristLoading){
                                e.printStackTrace();
                                hideLoadingView();
                            }else{
                                listFollowUpResult.onPullUpRefreshComplete();
                                listFollowUpResult.onPullDownRefreshComplete();
                                ToastUtils.makeTextOnceShow(getBaseContext(), "请求数据出错");
                            }
                        }
                    }));
        } else {
            showErrorView();
        }
    }

    /**
     * Builds 30 sample entities whose ids and names carry the loop index; isexception alternates
     * between "0" and "1" through i%2.
     */
    public List<FollowUpListEntity> textDemo() {
        List<FollowUpListEntity> ls = new ArrayList();
        for (int i = 0; i < 30; i++) {
            FollowUpListEntity followUpListEntity = new FollowUpListEntity();
            followUpListEntity.setRid("ddsdcsdcsdcsdcds"+i);
            followUpListEntity.setPatientid("122"+i);
            followUpListEntity.setPatientname("收拾收拾"+i);
            followUpListEntity.setAgentid("123"+i);
            followUpListEntity.setStepdate("2016-12-12");
            followUpListEntity.setStepname("术后1月");
            followUpListEntity.setHeadphoto("");
            followUpListEntity.setFollowupname("肺癌的术后随访1");
            followUpListEntity.setIsexception(String.valueOf(i%2));
            followUpListEntity.setUrl("");
            ls.add(followUpListEntity);
        }

        return ls;
    }

    private class FollowUpRefreshListener implements PullToRefreshBase.OnRefreshListener<RecyclerView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            LogDebug.i("下拉刷新 refresh");
            //下拉刷新  重置1
            page = 1;
            // Because page is now 1, onNext replaces the list instead of appending to it.
            loadData();

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            LogDebug.i("上拉加载更多 load more");
            // Asks for the current value of page, which is one past the last page that returned
            // items.
            loadData();
        }
    }
}
