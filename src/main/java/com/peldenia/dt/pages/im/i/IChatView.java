/*
 * Declares what the chat screen offers its presenter: holding request subscriptions, showing the
 * red packet, its opened amount, a share panel and a loading dialog.
 */
package com.peldenia.dt.pages.im.i;

import android.animation.ObjectAnimator;

import rx.Subscription;

public interface IChatView {
    void addSubscription(Subscription subscription);

    public void showOpenRedPkgSuccess(ObjectAnimator objectAnimatorScale, String data);

    public void showRedPkg();

    public void showSharePanel(String title, String photo, String content, String url);

    public void showLoadingDialog();

    public void hideLoadingDialog();
}
