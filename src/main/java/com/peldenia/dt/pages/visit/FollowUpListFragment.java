/*
 * Shows one type of follow-up plan as a paged, pull-to-refresh list, with a web page hint shown
 * when the first page is empty. Each loadData call requests the current page. Page 1 replaces the
 * list and later pages append, and page advances only after a non-empty response. The
 * isFristLoading flag decides the feedback: the first load uses full-screen loading and error
 * views, while later loads stop the pull indicators and toast on error. A retry, a pull-down, or a
 * RESULT_OK reply from an item screen resets page to 1 to reload from the start.
 */
package com.peldenia.dt.pages.visit;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.FollowUpDao;
import com.peldenia.dt.base.BaseDtFragment;
import com.peldenia.dt.entities.visit.FollowUpListEntities;
import com.peldenia.dt.entities.visit.FollowUpListEntity;
import com.peldenia.dt.widgets.RecycleViewDivider;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshBase;
import com.peldenia.dt.widgets.pullrefresh.PullToRefreshRecyclerView;

import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FollowUpListFragment extends BaseDtFragment {

    public static final String ARG_TYPE = "arg_type";
    /**
     * Overwritten from the fragment arguments in initParam; it is sent as the list type with every
     * request.
     */
    private String argType = "1";
    private LinearLayout llFollowUpHint;        //空提示
    private LinearLayout llFollowUpList;        //随访列表
    private WebView wvFollowupWebHint;          //webview空提示
    private Button btnFollowupHelp;             //详情
    public static final String FOLLOWUP_IS_EMPTY_ADDR = "http://m.app.example/static/view/followup/follow_up.html";
    private PullToRefreshRecyclerView listFollowUp;
    private FollowUpVisitListAdapter listAdapter;
    private List<FollowUpListEntity> followUpList;
    private RecyclerView mRecyclerView;
    /**
     * Next page number to request; 1 means the response replaces the list instead of being
     * appended.
     */
    private int page = 1;
    private FollowUpRefreshListener followUpRefreshListener;
    /**
     * True until a first load completes; it switches between full-screen loading feedback and
     * pull-indicator feedback.
     */
    private boolean isFristLoading = true;

    /**
     * Request code handed to the adapter; a matching RESULT_OK reply triggers a full reload in
     * onActivityResult.
     */
    public static final int REQ_RESULT_CODE=200;

    @Override
    protected void initParam() {
        super.initParam();
        // The arguments must carry ARG_TYPE; without a Bundle this call has nothing to read.
        argType = getArguments().getString(ARG_TYPE);
        followUpList=new ArrayList<>();

    }

    @Override
    protected View setMyActionBarView() {
        return null;
    }

    @Override
    protected View setMyContentView() {
        View myContentView = LayoutInflater.from(getActivity()).inflate(R.layout.visit_follow_up_list_layout, null);
        llFollowUpHint = (LinearLayout) myContentView.findViewById(R.id.ll_follow_up_hint);
        wvFollowupWebHint = (WebView) myContentView.findViewById(R.id.wv_followup_web_hint);
        btnFollowupHelp = (Button) myContentView.findViewById(R.id.btn_followup_help);
        llFollowUpList = (LinearLayout) myContentView.findViewById(R.id.ll_follow_up_list);
        listFollowUp = (PullToRefreshRecyclerView) myContentView.findViewById(R.id.list_follow_up);
        return myContentView;
    }

    @Override
    protected void initView() {
        super.initView();
        btnFollowupHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this,view);
                startActivity(new Intent(getActivity(),FollowupHelpAcitivy.class));
            }
        });

        wvFollowupWebHint.loadUrl(FOLLOWUP_IS_EMPTY_ADDR);
        // Every link tapped in the hint page is loaded inside the same WebView.
        wvFollowupWebHint.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        followUpRefreshListener = new FollowUpRefreshListener();
        RecycleViewDivider divider = new RecycleViewDivider(getActivity(), 1, R.drawable.divider);
        // The adapter gets the initial list, but the field may later point at a different list, so
        // each load passes the current one through changeDataAndRefresh.
        listAdapter = new FollowUpVisitListAdapter(getActivity(), followUpList, REQ_RESULT_CODE);
        listFollowUp.setOnRefreshListener(followUpRefreshListener);
        listFollowUp.setPullLoadEnabled(true);
        listFollowUp.setPullRefreshEnabled(true);

        mRecyclerView = listFollowUp.getRefreshableView();
        mRecyclerView.addItemDecoration(divider);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.buildDrawingCache(false);
        mRecyclerView.setAdapter(listAdapter);

        loadData();
    }

    private void loadData() {
        if(isFristLoading){
            showLoadingView();
        }


        addSubscription(FollowUpDao.dfollowuplist(argType, page)
                .subscribe(new ResonseObserver<FollowUpListEntities>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On the first load an error swaps the loading view for the error view
                        // (whose retry calls clickButtonRetry); on later loads it stops both pull
                        // indicators and shows a toast.
                        if(isFristLoading){
                            e.printStackTrace();
                            hideLoadingView();
                            showErrorView();
                        }else{
                            listFollowUp.onPullUpRefreshComplete();
                            listFollowUp.onPullDownRefreshComplete();
                            ToastUtils.makeTextOnceShow(getActivity(),"请求数据出错");
                        }
                    }


                    @Override
                    public void onNext(FollowUpListEntities planlist) {
                        if(null != planlist){
                            List<FollowUpListEntity> followUpListEntities = planlist.getPlanlist();
                            if(null != followUpListEntities && followUpListEntities.size()>0){
                                // Example: page 1 returns 10 items, the list becomes those 10, and
                                // page becomes 2; a pull-up then requests page 2 and appends its
                                // items.
                                if(page==1){
                                    followUpList.clear();
                                    followUpList=followUpListEntities;
                                }else{
                                    followUpList.addAll(followUpListEntities);
                                }

                                llFollowUpHint.setVisibility(View.GONE);
                                llFollowUpList.setVisibility(View.VISIBLE);
                                listAdapter.changeDataAndRefresh(followUpList);
                                // Page advances only for a non-empty response, so an empty later
                                // page leaves it unchanged and the next pull-up asks for the same
                                // page again.
                                page++;
                            }else if(page==1){
                                llFollowUpHint.setVisibility(View.VISIBLE);
                                llFollowUpList.setVisibility(View.GONE);
                            }

                        }



                    }

                    @Override
                    public void onCompleted() {
                        LogDebug.i(""+isFristLoading);
                        // The flag is cleared only here, so later loads use pull-indicator
                        // feedback.
                        if(isFristLoading){
                            isFristLoading = false;
                            hideLoadingView();
                        }else{
                            listFollowUp.onPullUpRefreshComplete();
                            listFollowUp.onPullDownRefreshComplete();
                        }
                    }
                })
        );
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQ_RESULT_CODE && resultCode == Activity.RESULT_OK){
            // Resets to a first load so the returned change is shown from page 1 with the full
            // loading view.
            page=1;
            isFristLoading=true;
            followUpList.clear();
            followUpList=new ArrayList<>();
            loadData();
        }
    }

    @Override
    protected void clickButtonRetry() {
        hideErrorView();
        page=1;
        isFristLoading = true;
        //通过判断page确定首次加载数据还是加载更多数据 当page==1时表示首次加载
        loadData();
    }


    /**
     * list view 下拉刷新监听
     */
    private class FollowUpRefreshListener implements PullToRefreshBase.OnRefreshListener<RecyclerView>{

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            LogDebug.i("下拉刷新 refresh");
            // Pull-down resets to page 1 so the response replaces the list; pull-up keeps the
            // current page and appends.
            page = 1;
            loadData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            LogDebug.i("上拉加载更多 load more");
            loadData();
        }
    }

    /**
     * Builds 30 sample entries whose isexception alternates "0", "1" through i % 2.
     */
    public List<FollowUpListEntity> textDemo(){
        List<FollowUpListEntity> ls = new ArrayList<FollowUpListEntity>();
        for(int i=0;i<30;i++){

            FollowUpListEntity e=new FollowUpListEntity();
            e.setRid("ddsdcsdcsdcsdcds"+i);
            e.setPatientid("122"+i);
            e.setPatientname("收拾收拾"+i);
            e.setAgentid("123"+i);
            e.setStepdate("2016-12-12");
            e.setStepname("术后1月");
            e.setHeadphoto("");
            e.setFollowupname("肺癌的术后随访1");
            e.setIsexception(String.valueOf(i%2));
            e.setUrl("");

            ls.add(e);
        }
        return ls;
    }
}
