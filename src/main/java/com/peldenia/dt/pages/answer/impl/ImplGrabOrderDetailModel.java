/*
 * Runs the detail page's requests through OrderDao and reports every outcome to the presenter
 * passed in, returning only the Subscription. The status check gates accepting: its success code
 * calls presenter.acceptOrder, and that call starts one of the three accept requests here. Each
 * accept request reports success through acceptOrderSuccess. A failure shows a fixed message and
 * then calls acceptOrderFailed.
 */
package com.peldenia.dt.pages.answer.impl;

import com.peldenia.dt.entities.base.EmptyEntity;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.http.ResultResponse;
import com.peldenia.dt.api.OrderDao;
import com.peldenia.dt.entities.home.QuickAskEntity;
import com.peldenia.dt.pages.answer.i.IGrabOrderDetailModel;
import com.peldenia.dt.pages.answer.i.IGrabOrderDetailPresenter;

import rx.Subscription;

public class ImplGrabOrderDetailModel implements IGrabOrderDetailModel {
    private IGrabOrderDetailPresenter presenter;

    public ImplGrabOrderDetailModel(IGrabOrderDetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Subscription requestOrderStatus(final QuickAskEntity entity) {
        // Checks by service detail id. The dialog is hidden first, whatever the code. "000" goes
        // on to accept the same entity. "2058" shows a message that this user already took the
        // order, and "2059" that someone else did. Any other code only closes the dialog.
        return OrderDao.checkSogouOrderStatus(entity.getServiceDetailId()).subscribe(new ResonseObserver<ResultResponse<EmptyEntity>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(ResultResponse<EmptyEntity> emptyEntity) {
                presenter.hideDialog();
                if ("000".equals(emptyEntity.code)) {
                    presenter.acceptOrder(entity);

                } else if ("2058".equals(emptyEntity.code)) {
                    presenter.showErrorMsg("订单已被自己接单");
                } else if ("2059".equals(emptyEntity.code)) {
                    presenter.showErrorMsg("订单已被他人接单");
                }
            }

            @Override
            public void onError(Throwable e) {
                // After the base handling, the dialog is closed and a not-found message is shown,
                // so the check never leaves the dialog open.
                super.onError(e);
                presenter.hideDialog();
                presenter.showErrorMsg("找不到了");
            }
        });
    }

    @Override
    public Subscription requestOrder(final QuickAskEntity entity) {
        // Uses both the order detail id and the service detail id. The emitted value is ignored,
        // so any onNext counts as success.
        return OrderDao.guidanceorders(entity.getOrderDetailId(), entity.getServiceDetailId()).subscribe(new ResonseObserver<EmptyEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(EmptyEntity emptyEntity) {
                presenter.acceptOrderSuccess();
            }

            @Override
            public void onError(Throwable e) {
                // The message comes before acceptOrderFailed, which hides the loading dialog
                // opened by acceptOrder.
                super.onError(e);
                presenter.showErrorMsg("接单失败");
                presenter.acceptOrderFailed();
            }
        });
    }

    @Override
    public Subscription requestSogouOrder(final QuickAskEntity entity) {
        // Same success and failure handling as requestOrder, through the endpoint used for that
        // one catalog code.
        return OrderDao.sogouOrder(entity.getOrderDetailId(), entity.getServiceDetailId()).subscribe(new ResonseObserver<EmptyEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(EmptyEntity emptyEntity) {
                presenter.acceptOrderSuccess();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                presenter.showErrorMsg("接单失败");
                presenter.acceptOrderFailed();
            }
        });
    }

    @Override
    public Subscription requestTeamOrder(final QuickAskEntity entity) {
        // Accept request used for the "teamservice" catalog code, with the same success and
        // failure handling as requestOrder.
        return OrderDao.dteamAdvisoryAccept(entity.getOrderDetailId(), entity.getServiceDetailId()).subscribe(new ResonseObserver<EmptyEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(EmptyEntity emptyEntity) {
                presenter.acceptOrderSuccess();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                presenter.showErrorMsg("接单失败");
                presenter.acceptOrderFailed();
            }
        });
    }
}
