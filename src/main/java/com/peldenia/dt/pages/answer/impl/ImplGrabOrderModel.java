/*
 * Runs the grab-order list's requests through OrderDao and passes the results to the presenter it
 * was built with. Order pages of 20 either replace or extend the list, depending on whether page 0
 * was asked for. The done list is reduced to its description strings. The status check here
 * decides whether to open an order's detail page, not whether to accept it.
 */
package com.peldenia.dt.pages.answer.impl;

import com.peldenia.dt.entities.base.EmptyEntity;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.http.ResultResponse;
import com.peldenia.dt.api.OrderDao;
import com.peldenia.dt.entities.home.GuidanceListEntity;
import com.peldenia.dt.entities.home.QuickAskEntity;
import com.peldenia.dt.pages.answer.i.IGrabOrderModel;
import com.peldenia.dt.pages.answer.i.IGrabOrderPresenter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class ImplGrabOrderModel implements IGrabOrderModel {

    private IGrabOrderPresenter presenter;

    public ImplGrabOrderModel(IGrabOrderPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Subscription requestData(final int page) {
        // The first argument is always 0 and the page size is 20. Page 0 replaces the list and any
        // later page is appended. The loading view is hidden on completion.
        return OrderDao.guidanceListV3(0, page, 20).subscribe(new ResonseObserver<List<QuickAskEntity>>() {
            @Override
            public void onCompleted() {
                presenter.hideLoadingView();
            }

            @Override
            public void onNext(List<QuickAskEntity> quickAskEntities) {
                if (page == 0) {
                    presenter.setData(quickAskEntities);
                } else {
                    presenter.addData(quickAskEntities);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                presenter.showErrorView();
            }
        });
    }

    @Override
    public Subscription requestListIsDone() {
        return OrderDao.guidancelistdone().subscribe(new ResonseObserver<List<GuidanceListEntity>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(List<GuidanceListEntity> guidanceListEntities) {
                // A null or empty result leaves the view unchanged. Otherwise the descriptions are
                // passed on in response order.
                if (guidanceListEntities != null && guidanceListEntities.size() > 0) {
                    ArrayList<String> data = new ArrayList<>();
                    for (GuidanceListEntity guidanceListEntity : guidanceListEntities) {
                        data.add(guidanceListEntity.getDiscription());
                    }
                    presenter.setViewSingleLine(data);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On failure the done area is hidden rather than left empty.
                presenter.hideIsDoneView();
            }
        });
    }

    @Override
    public Subscription requestOrderStatus(final QuickAskEntity entity) {
        // This is the same check as the detail model's, with different outcomes. "000" and "2059"
        // both open the detail page, while "2058" shows the already-taken-by-you message. Other
        // codes only close the dialog.
        return OrderDao.checkSogouOrderStatus(entity.getServiceDetailId()).subscribe(new ResonseObserver<ResultResponse<EmptyEntity>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(ResultResponse<EmptyEntity> emptyEntity) {
                presenter.hideDialog();
                if ("000".equals(emptyEntity.code)) {
                    presenter.enterDetail(entity);
                } else if ("2058".equals(emptyEntity.code)) {
                    presenter.showErrorMsg("订单已被自己接单");
                } else if ("2059".equals(emptyEntity.code)) {
                    presenter.enterDetail(entity);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                presenter.hideDialog();
                presenter.showErrorMsg("找不到了");
            }
        });
    }
}
