/*
 * Screen contract for the home page: the notice badge, banner, quick-ask and patient-message
 * sections, the online-status switch and its confirm dialog, the order count, loading and toast
 * feedback, and navigation to order, chat, phone, consultation, message and authorization screens.
 * addSubscription lets the presenter leave each request's Subscription with the view.
 */
package com.peldenia.dt.pages.home.i;

import com.peldenia.dt.entities.home.NewsListEntity;
import com.peldenia.dt.entities.home.QuickAskEntity;
import com.peldenia.dt.entities.visit.PatientMessageItemEntity;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public interface IHomeView {

    /**
     * Text for the notice badge; setNoticeBradgeVisible controls whether it shows.
     */
    void setNoticeBradgeText(String str);

    void setNoticeBradgeVisible(boolean visible);

    void updateBannerUI(List<NewsListEntity> banners);

    void updateQuickAskUI(List<QuickAskEntity> quickAsks);

    void updatePatientMessageUI(ArrayList<PatientMessageItemEntity> patientMessageItemEntities);

    void updateOnlineStatusUI(boolean isOnline);

    void showOnlineConfirmDialog(boolean isOnline);

    void gotoGrabOrderDetailActivity(QuickAskEntity quickAskEntity);

    void gotoGrabOrderActivity();

    void gotoChatActivity(PatientMessageItemEntity patientMessageItemEntity);

    void gotoRealPhoneDetailActivity(String phoneServiceDetailId);

    void gotoConsultationActivity(String consultationServiceDetailId);

    void gotoHomeMyMesseageActivity();

    void showLoadingView();

    void hideLoadingView();

    void showToast(String msg);

    void addSubscription(Subscription subscription);

    void showGuideView();

    void gotoAuthornizedActivity();

    void showRedPackageHintDialog(String backgroundImg, String activityIntroUrl);

    void setOrdersNum(int ordersnum);
}
