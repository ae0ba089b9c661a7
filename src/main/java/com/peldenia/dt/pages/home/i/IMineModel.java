/*
 * Model contract for the Mine page: doctor info, share info and an event-bus registration.
 */
package com.peldenia.dt.pages.home.i;

import rx.Subscription;

public interface IMineModel {
    void getDocInfo();

    Subscription requestShareInfo();

    Subscription registRxBus();
}
