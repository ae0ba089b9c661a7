/*
 * Feeds the mine presenter. Doctor info comes from the cache at once, and later from
 * DocMainInfoEntity events on RxBus. Share info comes from a network request. Every result goes
 * back through IMinePresenter callbacks, and the returned Subscriptions are left for the caller to
 * manage.
 */
package com.peldenia.dt.pages.home.impl;

import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.app.RxBus;
import com.peldenia.dt.api.SetDao;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.entities.DocMainInfoEntity;
import com.peldenia.dt.entities.ShareInfoEntity;
import com.peldenia.dt.pages.home.i.IMineModel;
import com.peldenia.dt.pages.home.i.IMinePresenter;

import rx.Subscription;
import rx.functions.Action1;

public class ImplMineModel implements IMineModel {
    private IMinePresenter presenter;

    public ImplMineModel(IMinePresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public Subscription registRxBus() {
        // Every other event type on the shared bus is ignored; only DocMainInfoEntity objects
        // reach the presenter.
        return RxBus.getDefault().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object object) {
                if (object instanceof DocMainInfoEntity) {
                    presenter.setCertificationInfo((DocMainInfoEntity) object);
                }
            }
        });
    }

    @Override
    public void getDocInfo(){
        // 从cache中读取
        presenter.setCertificationInfo(CacheManager.getInstance().getDocMainInfo());

    }

    @Override
    public Subscription requestShareInfo(){
        // Loading is hidden on both completion and error, so the dialog opened by the presenter
        // closes either way; onNext only delivers the data.
        return SetDao.getshareappinfo().subscribe(new ResonseObserver<ShareInfoEntity>() {
            @Override
            public void onCompleted() {
                presenter.hideLoading();
            }

            @Override
            public void onNext(ShareInfoEntity shareInfoEntity) {
                presenter.setShareInfo(shareInfoEntity);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                presenter.hideLoading();
            }
        });
    }



}
