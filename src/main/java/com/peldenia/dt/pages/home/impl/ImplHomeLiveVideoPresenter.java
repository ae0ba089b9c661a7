/*
 * Drives the paged live and video list: both load methods go through loadData, which requests
 * PAGE_SIZE items of the current category and passes the items, page number and whether more
 * remain to the view. isDataLoading allows one page request at a time, and pageno moves only when
 * a page arrives. obtainLiveDetail fetches a live's details on the io scheduler and opens the live
 * screen on the main thread.
 */
package com.peldenia.dt.pages.home.impl;

import android.text.TextUtils;

import com.norrivia.live.api.LiveDao;
import com.norrivia.live.entity.LiveDetailEntity;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.entities.live.LiveVideoDetail;
import com.peldenia.dt.pages.home.i.IHomeLiveVideoModel;
import com.peldenia.dt.pages.home.i.IHomeLiveVideoPresenter;
import com.peldenia.dt.pages.home.i.IHomeLiveVideoView;

import dt.peldenia.com.basemodule.util.LogDebug;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImplHomeLiveVideoPresenter implements IHomeLiveVideoPresenter {
    /**
     * Page size asked of the model; a page shorter than this marks the end of the data.
     */
    private static final int PAGE_SIZE = 10;
    private IHomeLiveVideoView view;
    private IHomeLiveVideoModel model;
    /**当前数据页码 */
    private int pageno;
    private String categoryId;

    /**
     * True while a page request is in flight; reset in both onNext and onError so later loads are
     * not blocked.
     */
    private boolean isDataLoading;
    private boolean dataNoMore;
    public ImplHomeLiveVideoPresenter(IHomeLiveVideoView view) {
        this.view = view;
        model = new ImplHomeLiveVideoModel();
    }

    @Override
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void loadFirstPage() {
        loadData(0);
    }

    @Override
    public void loadNextPage() {
        loadData(pageno + 1);
    }

    private void loadData(final int page) {
        if(!isDataLoading) {
            isDataLoading = true;
            view.addSubscription(model.queryLiveAndVideo(categoryId,page,PAGE_SIZE, new ResonseObserver<List<LiveVideoDetail>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    view.onPullRefreshCompleted();
                    isDataLoading = false;
                }

                @Override
                public void onNext(List<LiveVideoDetail> list) {

                    // With PAGE_SIZE 10, a page of 10 items keeps loading enabled; 7 items or null
                    // disables it.
                    dataNoMore = list == null || list.size() < PAGE_SIZE;
                    // pageno changes only on success, so a failed next-page load leaves it as is
                    // and the same page is asked for again.
                    pageno = page;
                    view.setPullLoadEnable(!dataNoMore);
                    view.setContentUI(list, page);
                    view.onPullRefreshCompleted();
                    isDataLoading = false;
                }
            }));
        }
    }

    @Override
    public void obtainLiveDetail(final String liveid, final String status) {

        // An empty or null id is logged and ignored, without showing the loading view.
        if (TextUtils.isEmpty(liveid)) {
            LogDebug.e("=======>liveId不能为空");
            return;
        }

        view.showLoadingView();
        view.addSubscription(LiveDao.getlivedetail(liveid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResonseObserver<LiveDetailEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.hideLoadingView();
            }

            @Override
            public void onNext(LiveDetailEntity liveDetailEntity) {
                view.hideLoadingView();
                if(liveDetailEntity != null) {
                    view.gotoLiveActivity(liveid,liveDetailEntity,status);
                }
            }
        }));
    }
}
