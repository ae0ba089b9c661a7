/*
 * Declares the home screen's data operations: banner list and its file cache, quick-ask orders,
 * to-do patient services, online status, live detail, unread system messages, order counts and a
 * red-package prompt. Most calls take an observer and return a Subscription for the caller to
 * hold; checkAuthorStatus answers synchronously, and setMessageRead and the banner cache methods
 * return directly.
 */
package com.peldenia.dt.pages.home.i;

import android.content.Context;

import com.peldenia.dt.entities.base.EmptyEntity;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.http.ResultResponse;
import com.norrivia.live.entity.LiveDetailEntity;
import com.peldenia.dt.entities.PatientMessageEntity;
import com.peldenia.dt.entities.home.NewsListEntity;
import com.peldenia.dt.entities.home.OnlineStatusEntity;
import com.peldenia.dt.entities.home.QuickAskEntity;
import com.peldenia.dt.entities.order.OrdersNumEntity;
import com.peldenia.dt.entities.visit.PatientMessageItemEntity;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public interface IHomeModel {
    List<NewsListEntity> getBannerCache(Context context);

    void saveBannerCache(Context context, List<NewsListEntity> banners);

    Subscription obtainBannerList(ResonseObserver<List<NewsListEntity>> observer);

    Subscription obtainQuickAskList(int pageno, ResonseObserver<List<QuickAskEntity>> observer);

    Subscription obtainTodoServiceList(ResonseObserver<PatientMessageEntity> observer);

    Subscription obtainUserStatus(ResonseObserver<OnlineStatusEntity> observer);

    Subscription obtainLiveDetail(String liveId,ResonseObserver<LiveDetailEntity> observer);

    /**
     * Reports the unread count through a plain Action1 instead of a ResonseObserver.
     */
    Subscription obtainSystemUnReadMsgCount(Context context, Action1<Integer> action1);

    Subscription toggleOnlineStatus(boolean isOnline, ResonseObserver<com.peldenia.dt.entities.base.EmptyEntity> observer);

    boolean checkAuthorStatus();

    Subscription checkOrderStatus(QuickAskEntity quickAskEntity, ResonseObserver<ResultResponse<EmptyEntity>> observer);

    void setMessageRead(Context context, PatientMessageItemEntity patientMessageItemEntity, boolean isRead);

    /**
     * Takes no observer; the implementation passes a qualifying result on to its presenter.
     */
    Subscription requestRedPackage();
    /**
     * 获取医生订单数量
     *
     * @param observer
     * @return
     */
    Subscription guidanceListCountV3(String sort,ResonseObserver<OrdersNumEntity> observer);

}
