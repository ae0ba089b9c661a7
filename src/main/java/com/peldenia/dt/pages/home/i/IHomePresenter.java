/*
 * Presenter contract for the home screen: loads banners, quick-ask orders, to-do services, unread
 * messages, online status and order counts, and handles the online toggle, order checks, message
 * read state and a red-package hint. Many methods take a Context, which the model needs for its
 * file cache, preferences and message counts.
 */
package com.peldenia.dt.pages.home.i;

import android.app.Activity;
import android.content.Context;

import com.peldenia.dt.entities.home.QuickAskEntity;
import com.peldenia.dt.entities.redpackage.RedPackageSwitch;
import com.peldenia.dt.entities.visit.PatientMessageItemEntity;

public interface IHomePresenter {
    void loadData(Context context);

    void updateStatus(Context context);

    void obtainBannerList(Context context);

    void obtainQuickAskList();

    void obtainTodoServiceList();

    void obtainSystemUnReadMsgState(Context context);

    void obtainLiveDetail(Context context, String liveId);

    void obtainUserStatus(Context context);


    void toggleOnlineStatus(Context context);

    void checkToggleOnlineState(Context context);

    boolean checkAuthorStatus();

    void checkOrderStatus(QuickAskEntity quickAskEntity);

    void setMessageRead(Context context, PatientMessageItemEntity patientMessageItemEntity);

    void loadRedPackage(Context context);

    String getRedPkgKey();

    /**
     * Called back by the model when the red-package prompt should be shown.
     */
    void showRedPackageHint(RedPackageSwitch redPackageSwitch);
    /**
     * 获取医生订单数量
     *
     */
    void guidanceListCountV3(Context context,String sort);

    boolean checkServiceStatus(Activity activity);
}
