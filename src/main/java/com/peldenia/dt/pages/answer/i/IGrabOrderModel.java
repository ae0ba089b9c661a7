/*
 * Declares the list page's requests, each returning a Subscription: a page of orders, the done
 * list, and one order's status check.
 */
package com.peldenia.dt.pages.answer.i;

import com.peldenia.dt.entities.home.QuickAskEntity;

import rx.Subscription;

public interface IGrabOrderModel {

    Subscription requestData(int page);

    Subscription requestListIsDone();

    Subscription requestOrderStatus(QuickAskEntity quickAskEntity);

}
