/*
 * Screen contract for the Mine page: list content, counts, loading dialog, sharing, guide view,
 * status refresh and holding Subscriptions.
 */
package com.peldenia.dt.pages.home.i;

import com.peldenia.dt.entities.home.MinePageListEntity;

import rx.Subscription;

public interface IMineView {
    void setListData(MinePageListEntity minePageListEntity);

    void refreshUserInterface();

    void setCount();

    void showLoadingDialog();

    void hideLoadingDialog();

    void postShare(String title, String content, String url, String bitmapUrl);

    void showGuideView();

    void refreshStatus();

    void addSubscription(Subscription subscription);
}
