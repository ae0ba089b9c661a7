/*
 * Declares what the order detail screen gives its presenter: it renders an order, toggles the
 * loading view and dialog, shows messages or a hint chosen by catalog code, keeps subscriptions,
 * and opens chat with a prepared entity.
 */
package com.peldenia.dt.pages.answer.i;

import com.peldenia.dt.entities.DoctorUpcomingEntiry;
import com.peldenia.dt.entities.home.QuickAskEntity;

import rx.Subscription;

public interface IGrabOrderDetailView {

    void loadInterface(QuickAskEntity quickAskEntity);

    void showErrorView();

    void hideLoadingView();

    void showLoadingDialog();

    void hideLoadingDialog();

    void showErrorMsg(String msg);

    void showHintDialog(String code);

    void addSubscription(Subscription subscription);

    void enterChatActivity(DoctorUpcomingEntiry entiry);


}
