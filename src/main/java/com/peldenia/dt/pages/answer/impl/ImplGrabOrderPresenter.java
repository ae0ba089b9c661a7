/*
 * Drives the grab-order list. It builds its own ImplGrabOrderModel with itself as the callback
 * target and forwards the model's callbacks to the view. It tracks the last loaded page for
 * paging. Every request's Subscription goes to the view through addSubscription.
 */
package com.peldenia.dt.pages.answer.impl;

import com.peldenia.dt.entities.home.QuickAskEntity;
import com.peldenia.dt.pages.answer.i.IGrabOrderModel;
import com.peldenia.dt.pages.answer.i.IGrabOrderPresenter;
import com.peldenia.dt.pages.answer.i.IGrabOrderView;

import java.util.List;

public class ImplGrabOrderPresenter implements IGrabOrderPresenter {

    private IGrabOrderModel model;
    private IGrabOrderView view;
    /**
     * Index of the last page that loaded. loadFirst resets it to 0 and addData advances it.
     */
    private int page = 0;

    public ImplGrabOrderPresenter(IGrabOrderView view) {
        this.view = view;
        model = new ImplGrabOrderModel(this);
    }

    @Override
    public void loadFirst() {
        page = 0;
        view.addSubscription(model.requestData(page));
    }

    @Override
    public void loadMore() {
        // The next page is requested; the page number advances only once its data arrives.
        view.addSubscription(model.requestData(page + 1));
    }

    @Override
    public void setData(List<QuickAskEntity> lists) {
        view.setData(lists);
    }

    @Override
    public void addData(List<QuickAskEntity> lists) {
        // After loadFirst, page is 0. loadMore asks for page 1, and when it arrives page becomes
        // 1, so the next loadMore asks for page 2. If a request fails, page does not move and the
        // same page is asked for again.
        page++;
        view.addData(lists);
    }

    @Override
    public void showErrorView() {
        view.showErrorView();
    }

    @Override
    public void hideLoadingView() {
        view.hideLoadingView();
    }

    @Override
    public void loadListIsDone() {
        view.addSubscription(model.requestListIsDone());
    }

    @Override
    public void setViewSingleLine(List<String> data) {
        view.setViewSingleLine(data);
    }

    @Override
    public void hideIsDoneView() {
        view.hideIsDone();
    }

    @Override
    public void getOrderStatus(final QuickAskEntity quickAskEntity) {
        // The model's callback closes this dialog, and then either opens the detail page or shows
        // a message.
        view.showLoadingDialog();
        view.addSubscription(model.requestOrderStatus(quickAskEntity));
    }

    @Override
    public void enterDetail(QuickAskEntity quickAskEntity) {
        view.gotoDetailPage(quickAskEntity);
    }

    @Override
    public void hideDialog() {
        view.hideLoadingDialog();
    }

    @Override
    public void showErrorMsg(String msg) {
        view.showErrorMsg(msg);
    }
}
