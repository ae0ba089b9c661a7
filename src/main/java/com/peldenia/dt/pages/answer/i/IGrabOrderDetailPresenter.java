/*
 * Declares the detail presenter: calls from the screen to load, check and accept one order, and
 * callbacks through which the model reports status, errors and accept results.
 */
package com.peldenia.dt.pages.answer.i;

import com.peldenia.dt.entities.home.QuickAskEntity;

public interface IGrabOrderDetailPresenter {

    void setData(QuickAskEntity quickAskEntity);

    void loadData();

    void getOrderStatus();

    void hideDialog();

    void enterDetail();

    void showErrorMsg(String msg);

    void acceptOrder(QuickAskEntity quickAskEntity);

    void acceptOrderSuccess();

    void acceptOrderFailed();

}
