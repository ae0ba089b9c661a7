/*
 * Screen contract the live and video presenter drives: loading indicator, pull-to-load switch,
 * page content, toasts and navigation. The presenter hands each request's Subscription to
 * addSubscription so the view holds it.
 */
package com.peldenia.dt.pages.home.i;

import com.norrivia.live.entity.LiveDetailEntity;
import com.peldenia.dt.entities.live.LiveVideoDetail;

import java.util.List;

import rx.Subscription;

public interface IHomeLiveVideoView {
    public void showLoadingView();
    public void hideLoadingView();
    public void setPullLoadEnable(boolean enable);
    /**
     * page is the page number just loaded, 0 for the first page.
     */
    public void setContentUI(List<LiveVideoDetail> list,int page);
    public void onPullRefreshCompleted();
    public void showToast(String msg);
    public void addSubscription(Subscription subscription);

    /**
     * 跳转直播
     * @param liveid
     * @param liveDetailEntity
     * @param status
     */
    public void gotoLiveActivity(String liveid, LiveDetailEntity liveDetailEntity, String status);
    public void gotoVideoActivity(String videoId);
}
