/*
 * Declares what the grab-order list screen offers its presenter: replace or append orders, error
 * and loading states, done-list text lines, subscription keeping, a loading dialog, messages and
 * opening an order's detail page.
 */
package com.peldenia.dt.pages.answer.i;

import com.peldenia.dt.entities.home.QuickAskEntity;

import java.util.List;

import rx.Subscription;

public interface IGrabOrderView {

    void setData(List<QuickAskEntity> lists);

    void addData(List<QuickAskEntity> lists);

    void showErrorView();

    void hideLoadingView();

    void setViewSingleLine(List<String> data);

    void hideIsDone();

    void addSubscription(Subscription s);

    void showLoadingDialog();

    void hideLoadingDialog();

    void showErrorMsg(String msg);

    void gotoDetailPage(QuickAskEntity quickAskEntity);

}
