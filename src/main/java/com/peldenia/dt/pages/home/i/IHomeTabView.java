/*
 * Screen contract for the home tabs: category content, scrolling to a tab, toasts, a popup, search
 * navigation, and holding request Subscriptions.
 */
package com.peldenia.dt.pages.home.i;

import com.peldenia.dt.entities.live.LiveVideoCategory;

import rx.Subscription;

public interface IHomeTabView {
    public void setContentUI(LiveVideoCategory liveVideoCategory);
    public void scrollFirstTab(int pos, LiveVideoCategory liveVideoCategory);
    public void showToast(String msg);
    public void addSubscription(Subscription subscription);
    public void showPopupWindow();

    public void gotoSearchActivity();
}
