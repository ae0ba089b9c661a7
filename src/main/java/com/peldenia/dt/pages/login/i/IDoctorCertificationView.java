/*
 * Screen operations that the certification presenter drives: refreshing fields from the fetched
 * entity, holding Rx subscriptions, switching loading, error and success states, supplying the IM
 * token, and closing.
 */
package com.peldenia.dt.pages.login.i;

import com.peldenia.dt.entities.UserEntityInfo;

import rx.Subscription;

public interface IDoctorCertificationView {

    /**
     * 通知界面刷新数据
     */
    void notifyInterface(UserEntityInfo userEntity);

    /**
     * 添加订阅
     *
     * @param subscription
     */
    void addSubscription(Subscription subscription);

    void hideLoadingLayout();

    void showErrorLayout();

    void showMsg(String msg);

    String getToken();

    void hideLoadingDialog();

    void showSuccessDialog();

    void finish();

}
