/*
 * Declares the presenter contract: load and share methods start model requests, while the show,
 * success and hide methods are callbacks the model invokes with results for the view.
 */
package com.peldenia.dt.pages.im.i;

import android.animation.ObjectAnimator;

import com.peldenia.dt.entities.ShareInfoEntity;

public interface IChatPresenter {
    public void loadOpenRedPkg(ObjectAnimator objectAnimatorScale, String orderDetailId);

    public void openRedPkgSuccess(ObjectAnimator objectAnimatorScale, String data);

    public void loadRedPkg(String orderDetailId);

    public void showRedPkg();

    public void shareRedPkg(String orderDetailId);

    public void showSharePanel(ShareInfoEntity shareInfoEntity);

    public void shareSuccess(String orderDetailId);

    public void hideLoading();
}
