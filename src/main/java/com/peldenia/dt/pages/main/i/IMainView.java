/*
 * Main-page view contract: it supplies a Context and holds Rx subscriptions.
 */
package com.peldenia.dt.pages.main.i;

import android.content.Context;

import rx.Subscription;

public interface IMainView {
    /**
     * 动态上下文
     * @return
     */
    Context getContext();
    void addSubscription(Subscription subscription);
}
