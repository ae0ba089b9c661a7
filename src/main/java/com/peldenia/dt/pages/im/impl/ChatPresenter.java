/*
 * Connects the chat view to ChatModel. Load and share methods start a model request and give its
 * Subscription to the view. The model calls the remaining methods back with results, which are
 * forwarded to the view.
 */
package com.peldenia.dt.pages.im.impl;

import android.animation.ObjectAnimator;

import com.peldenia.dt.entities.ShareInfoEntity;
import com.peldenia.dt.pages.im.i.IChatModel;
import com.peldenia.dt.pages.im.i.IChatPresenter;
import com.peldenia.dt.pages.im.i.IChatView;

public class ChatPresenter implements IChatPresenter {

    private final IChatView view;
    private final IChatModel model;

    public ChatPresenter(IChatView view) {
        this.view = view;
        // Builds its own ChatModel with this as the callback target, so the model's results always
        // reach this presenter.
        this.model = new ChatModel(this);
    }

    @Override
    public void loadOpenRedPkg(ObjectAnimator objectAnimatorScale, String orderDetailId) {
        view.addSubscription(model.requestOpenRedPkg(objectAnimatorScale, orderDetailId));
    }

    @Override
    public void openRedPkgSuccess(ObjectAnimator objectAnimatorScale, String data) {
        view.showOpenRedPkgSuccess(objectAnimatorScale, data);
    }

    @Override
    public void loadRedPkg(String orderDetailId) {
        view.addSubscription(model.requestRedPkg(orderDetailId));
    }

    @Override
    public void showRedPkg() {
        view.showRedPkg();
    }

    @Override
    public void shareRedPkg(String orderDetailId) {
        // The dialog opens before the request starts, and ChatModel closes it on completion or on
        // error.
        view.showLoadingDialog();
        view.addSubscription(model.requestShareInfo(orderDetailId));
    }

    @Override
    public void showSharePanel(ShareInfoEntity shareInfoEntity) {
        // Unpacks the entity into the four strings the view takes.
        view.showSharePanel(shareInfoEntity.getTitle(), shareInfoEntity.getPhoto(), shareInfoEntity.getContent(), shareInfoEntity.getUrl());
    }

    @Override
    public void shareSuccess(String orderDetailId) {
        view.addSubscription(model.shareRedPkgSuccess(orderDetailId));
    }

    @Override
    public void hideLoading() {
        view.hideLoadingDialog();
    }
}
