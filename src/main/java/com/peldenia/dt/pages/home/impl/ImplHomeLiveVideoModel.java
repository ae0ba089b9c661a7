/*
 * Live and video list model that delegates the paged query to UserDao.
 */
package com.peldenia.dt.pages.home.impl;

import com.norrivia.live.entity.LiveOrderInfo;
import com.norrivia.live.entity.VideoOrderInfo;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.api.UserDao;
import com.peldenia.dt.entities.live.LiveVideoDetail;
import com.peldenia.dt.pages.home.i.IHomeLiveVideoModel;

import java.util.List;

import rx.Subscription;

public class ImplHomeLiveVideoModel implements IHomeLiveVideoModel {
    @Override
    public Subscription queryLiveAndVideo(String categoryId, int pageno, int pagesize, ResonseObserver<List<LiveVideoDetail>> observer) {
        // The observer is subscribed straight to the query; no subscribeOn or observeOn is set
        // here, unlike the live-detail request in the presenter, so callbacks arrive on whatever
        // thread the query's Observable uses.
        return UserDao.queryLiveAndVideoByCategoryId(categoryId,pageno,pagesize).subscribe(observer);
    }

    @Override
    public Subscription preparesignuplive(String liveid, ResonseObserver<LiveOrderInfo> observer) {
        return null;
    }

    @Override
    public Subscription preparesignupvideo(String videoid, ResonseObserver<VideoOrderInfo> observer) {
        return null;
    }
}
