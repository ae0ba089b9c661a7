/*
 * Declares the list presenter. The view calls it for first and further pages, the done list,
 * status checks and detail navigation. The model calls back with page data, done-list lines,
 * errors and dialog or loading state.
 */
package com.peldenia.dt.pages.answer.i;

import com.peldenia.dt.entities.home.QuickAskEntity;

import java.util.List;

public interface IGrabOrderPresenter {
    void loadFirst();

    void loadMore();

    void setData(List<QuickAskEntity> lists);

    void addData(List<QuickAskEntity> lists);

    void showErrorView();

    void hideLoadingView();

    void loadListIsDone();

    void setViewSingleLine(List<String> data);

    void hideIsDoneView();

    void getOrderStatus(QuickAskEntity quickAskEntity);

    void enterDetail(QuickAskEntity quickAskEntity);

    void hideDialog();

    void showErrorMsg(String msg);

}
