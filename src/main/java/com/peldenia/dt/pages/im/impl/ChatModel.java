/*
 * Runs the red-packet and share requests and turns each response into a call on the presenter it
 * was built with. Each method subscribes a ResonseObserver to a DAO observable and returns the
 * Subscription, which ChatPresenter hands to the view. Results come back only through presenter
 * callbacks.
 */
package com.peldenia.dt.pages.im.impl;

import android.animation.ObjectAnimator;

import com.peldenia.dt.entities.base.EmptyEntity;
import com.norrivia.base.api.ResonseObserver;
import com.peldenia.dt.api.ChatDao;
import com.peldenia.dt.api.OrderDao;
import com.peldenia.dt.api.ScoreDao;
import com.peldenia.dt.api.SetDao;
import com.peldenia.dt.entities.ShareInfoEntity;
import com.peldenia.dt.entities.redpackage.RedPackagePriceEntity;
import com.peldenia.dt.entities.redpackage.RedPackageSwitch;
import com.peldenia.dt.pages.im.i.IChatModel;
import com.peldenia.dt.pages.im.i.IChatPresenter;

import rx.Subscription;

public class ChatModel implements IChatModel {

    /**
     * Receives every result. ChatPresenter sets it by passing itself to the constructor.
     */
    private IChatPresenter presenter;

    public ChatModel(IChatPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Subscription requestOpenRedPkg(final ObjectAnimator objectAnimatorScale, String orderDetailId) {
        return ChatDao.openredpacket(orderDetailId).subscribe(new ResonseObserver<RedPackagePriceEntity>() {
            @Override
            public void onCompleted() {
            }

            // The animator passes through unchanged, so the view gets back the same running
            // animation along with the price text.
            @Override
            public void onNext(RedPackagePriceEntity price) {
                presenter.openRedPkgSuccess(objectAnimatorScale, price.getRedPacketPrice());
            }
        });
    }

    @Override
    public Subscription requestRedPkg(String orderDetailId) {
        return OrderDao.promptpanel(orderDetailId).subscribe(new ResonseObserver<RedPackageSwitch>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(RedPackageSwitch redPackageInfoEntity) {
                // The panel is shown only when display equals "1". Any other value does nothing,
                // and so does null, because the literal is the receiver of equals.
                if ("1".equals(redPackageInfoEntity.getDisplay())) {
                    presenter.showRedPkg();
                }
            }
        });
    }

    @Override
    public Subscription shareRedPkgSuccess(String orderDetailId) {
        return ScoreDao.ordersharescore(orderDetailId)
                .subscribe(new ResonseObserver<EmptyEntity>() {
            @Override
            public void onCompleted() {
            }

            // The response is not used, and it leads to no presenter call.
            @Override
            public void onNext(EmptyEntity emptyEntity) {

            }
        });
    }

    @Override
    public Subscription requestShareInfo(String orderDetailId) {
        return SetDao.getshareredpacketinfo()
                .subscribe(new ResonseObserver<ShareInfoEntity>() {
            // Completion and error both hide the loading dialog that ChatPresenter.shareRedPkg
            // opened, so it closes on either ending.
            @Override
            public void onCompleted() {
                presenter.hideLoading();
            }

            @Override
            public void onNext(ShareInfoEntity shareInfoEntity) {
                presenter.showSharePanel(shareInfoEntity);
            }

            @Override
            public void onError(Throwable t) {
                // The dialog is hidden first, and super.onError then keeps the base observer's
                // error handling.
                presenter.hideLoading();
                super.onError(t);
            }
        });
    }
}
