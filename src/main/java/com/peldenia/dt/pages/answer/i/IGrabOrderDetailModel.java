/*
 * Declares the detail page's data calls: one status check and three accept requests, each for one
 * order and returned as an Rx Subscription the caller can keep.
 */
package com.peldenia.dt.pages.answer.i;

import com.peldenia.dt.entities.home.QuickAskEntity;

import rx.Subscription;

public interface IGrabOrderDetailModel {
    Subscription requestOrderStatus(QuickAskEntity quickAskEntity);

    Subscription requestOrder(QuickAskEntity quickAskEntity);

    Subscription requestSogouOrder(QuickAskEntity quickAskEntity);

    Subscription requestTeamOrder(QuickAskEntity quickAskEntity);
}
