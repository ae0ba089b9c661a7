/*
 * Declares the data calls behind the home live and video list: a paged query by category id and
 * sign-up preparation for a live or a video, each reporting to the given observer and returning a
 * Subscription.
 */
package com.peldenia.dt.pages.home.i;

import com.norrivia.live.entity.LiveOrderInfo;
import com.norrivia.live.entity.VideoOrderInfo;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.entities.live.LiveVideoDetail;

import java.util.List;

import rx.Subscription;

public interface IHomeLiveVideoModel {
    public Subscription queryLiveAndVideo(String categoryId,int pageno,int pagesize,ResonseObserver<List<LiveVideoDetail>> observer);

    public Subscription preparesignuplive(String liveid,ResonseObserver<LiveOrderInfo> observer);
    public Subscription preparesignupvideo(String videoid, ResonseObserver<VideoOrderInfo> observer);
}
