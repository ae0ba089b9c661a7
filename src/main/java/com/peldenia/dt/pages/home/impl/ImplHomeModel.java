/*
 * Home screen data layer: most methods subscribe the caller's observer to a request from OrderDao,
 * UserDao, LiveDao or MessageDao and return the Subscription, applying io and main-thread
 * schedulers only for the to-do list and live detail. Banners are cached as Gson JSON in a file
 * named per logged-in user, message read flags go to preferences, and the red-package request
 * reports back through the presenter passed to the constructor.
 */
package com.peldenia.dt.pages.home.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.http.ResultResponse;
import com.norrivia.live.api.LiveDao;
import com.norrivia.live.entity.LiveDetailEntity;
import com.peldenia.dt.api.MessageDao;
import com.peldenia.dt.api.OrderDao;
import com.peldenia.dt.api.UserDao;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.entities.PatientMessageEntity;
import com.peldenia.dt.entities.UserEntity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.home.NewsListEntity;
import com.peldenia.dt.entities.home.OnlineStatusEntity;
import com.peldenia.dt.entities.home.QuickAskEntity;
import com.peldenia.dt.entities.order.OrdersNumEntity;
import com.peldenia.dt.entities.redpackage.RedPackageSwitch;
import com.peldenia.dt.entities.visit.PatientMessageItemEntity;
import com.peldenia.dt.pages.home.i.IHomeModel;

import dt.peldenia.com.basemodule.util.FileCacheUtils;
import dt.peldenia.com.basemodule.util.PrefUtils;

import java.lang.reflect.Type;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ImplHomeModel implements IHomeModel {

    private ImplHomePresenter presenter;
    private Gson gson = new Gson();

    public ImplHomeModel(ImplHomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public List<NewsListEntity> getBannerCache(Context context) {
        Type type = new TypeToken<List<NewsListEntity>>() {
        }.getType();//构造集合类Gson无法识别，只能通过此方法得到
        // Reads the file for the current user, so banners saved under one login are not returned
        // for another.
        String adStr = FileCacheUtils.get(context, getAdFileName());
        return gson.fromJson(adStr, type);
    }

    @Override
    public void saveBannerCache(Context context, List<NewsListEntity> list) {
        String adStr = gson.toJson(list);
        FileCacheUtils.save(context, getAdFileName(), adStr);
    }

    /**
     * Example: a logged-in user with id 42 gives dt_ad_cache42; with no logged-in user all banners
     * share dt_ad_cache.
     */
    private String getAdFileName(){
        UserEntity userEntity = CacheManager.getInstance().getLoginUser();
        if(userEntity != null){
            return "dt_ad_cache"+userEntity.getUserid();
        }else{
            return "dt_ad_cache";
        }
    }

    @Override
    public Subscription obtainBannerList(ResonseObserver<List<NewsListEntity>> observer) {
        return OrderDao.newslist().subscribe(observer);
    }

    @Override
    public Subscription obtainQuickAskList(int pageno, ResonseObserver<List<QuickAskEntity>> observer) {
        // pageno is passed through as the second argument; the first and third are fixed.
        return OrderDao.guidanceListV3(1, pageno, 2).subscribe(observer);
    }

    @Override
    public Subscription obtainTodoServiceList(ResonseObserver<PatientMessageEntity> observer) {
        // Subscribes on the io scheduler and delivers on the main thread, so the observer may
        // touch views; the other requests here set no schedulers.
        return OrderDao.dtodoservicelist().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                        subscribe(observer);
    }

    @Override
    public Subscription obtainUserStatus(ResonseObserver<OnlineStatusEntity> observer) {
        return UserDao.getonlinestate().subscribe(observer);
    }

    @Override
    public Subscription obtainLiveDetail(String liveId, ResonseObserver<LiveDetailEntity> observer) {
        return LiveDao.getlivedetail(liveId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                        subscribe(observer);
    }

    @Override
    public Subscription obtainSystemUnReadMsgCount(Context context, Action1<Integer> action1) {
        // Only the count callback is subscribed; the Context is passed on to MessageDao.
        return MessageDao.getSystemUnReadMsgCount(context).subscribe(action1);
    }

    @Override
    public Subscription toggleOnlineStatus(boolean isOnline, ResonseObserver<EmptyEntity> observer) {
        return UserDao.setonlinestate(isOnline).subscribe(observer);
    }

    @Override
    public boolean checkAuthorStatus() {
        // Needs cached doctor info to be present; true only when its status is exactly the string
        // 3, and false for null since equals is called on the literal.
        String authorStatus = CacheManager.getInstance().getDocMainInfo().getStatus();
        return "3".equals(authorStatus);
    }

    @Override
    public Subscription checkOrderStatus(QuickAskEntity quickAskEntity, ResonseObserver<ResultResponse<com.peldenia.dt.entities.base.EmptyEntity>> observer) {
        // Only the entity's service detail id is sent; a null entity fails here before any
        // request.
        return OrderDao.checkSogouOrderStatus(quickAskEntity.getServiceDetailId()).subscribe(observer);
    }

    @Override
    public void setMessageRead(Context context, PatientMessageItemEntity patientMessageItemEntity, boolean isRead) {
        // A null entity is ignored and nothing is written.
        if (patientMessageItemEntity != null) {
            // Key joins service detail id and patient id, e.g. ids 12 and 34 give hide_msg_1234;
            // isRead overwrites any earlier flag for that pair.
            PrefUtils.putBoolean(context, "hide_msg_" + patientMessageItemEntity.getServicedetailid() +
                    patientMessageItemEntity.getPatientid(), isRead);
        }
    }

    @Override
    public Subscription requestRedPackage() {
        return OrderDao.promptpanel(null).subscribe(new ResonseObserver<RedPackageSwitch>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(RedPackageSwitch redPackageSwitch) {
                // Only a non-null switch whose display value is the string 1 reaches the
                // presenter; anything else is dropped silently.
                if (redPackageSwitch != null && "1".equals(redPackageSwitch.getDisplay())) {
                    presenter.showRedPackageHint(redPackageSwitch);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    @Override
    public Subscription guidanceListCountV3(String sort,ResonseObserver<OrdersNumEntity> observer) {
        return OrderDao.guidanceListCountV3(sort).subscribe(observer);
    }


}
