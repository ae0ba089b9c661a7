/*
 * Drives the home screen. Each obtain method starts a request through IHomeModel, registers the
 * returned subscription with IHomeView, and pushes the result back to the view. loadData shows the
 * banner, from cache first and then from the network. updateStatus refreshes online status, the
 * unread system message badge, the quick-ask list and the to-do service list. Quick-ask paging
 * state (pageNo, isLastPage, isQuickAskLoading) is shared between obtainQuickAskList and one
 * reusable observer. The online and rlphone flags are set by obtainUserStatus and then read by
 * checkToggleOnlineState and toggleOnlineStatus.
 */
package com.peldenia.dt.pages.home.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import dt.peldenia.com.basemodule.util.PrefUtils;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.app.RxBus;
import com.norrivia.http.ResultResponse;
import com.norrivia.live.app.LiveIntent;
import com.norrivia.live.entity.LiveDetailEntity;
import com.norrivia.live.ui.LiveDetailActivity;
import com.torbevio.im.IMMessageManager;
import com.torbevio.im.entity.SessionEntity;
import com.torbevio.im.utils.IMDateUtil;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.entities.PatientMessageEntity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.home.NewsListEntity;
import com.peldenia.dt.entities.home.OnlineStatusEntity;
import com.peldenia.dt.entities.home.QuickAskEntity;
import com.peldenia.dt.entities.home.SystemMsgCount;
import com.peldenia.dt.entities.order.OrdersNumEntity;
import com.peldenia.dt.entities.redpackage.RedPackageSwitch;
import com.peldenia.dt.entities.visit.PatientMessageItemEntity;
import com.peldenia.dt.pages.home.i.IHomeModel;
import com.peldenia.dt.pages.home.i.IHomePresenter;
import com.peldenia.dt.pages.home.i.IHomeView;
import com.peldenia.dt.pages.userspace.NewMyServiceActivity;
import dt.peldenia.com.basemodule.util.NetworkUtil;
import com.peldenia.utils.DateUtils;

import dt.peldenia.com.basemodule.util.LogDebug;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action1;

public class ImplHomePresenter implements IHomePresenter {
    private IHomeView view;
    private IHomeModel model;
    private List<NewsListEntity> mNewsListEntities;
    /**
     * Index of the last quick-ask page shown; it starts at -1 so the first request computes page
     * 0.
     */
    private int pageNo = -1;
    private boolean isOnline;
    private boolean isOpenRlphoneService;
    /**
     * Set when a quick-ask page returns fewer than two items, so the next request starts over at
     * page 0.
     */
    private boolean isLastPage;
    /**
     * Blocks overlapping quick-ask requests, because the requested page and the page recorded in
     * onNext are both computed from pageNo and isLastPage and must match.
     */
    private boolean isQuickAskLoading;
    /**
     * One observer is shared by every quick-ask request, so the paging state is updated in a
     * single place.
     */
    private ResonseObserver<List<QuickAskEntity>> resonseObserver = new ResonseObserver<List<QuickAskEntity>>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // Cleared on error so a later call can retry; pageNo and isLastPage are left
            // unchanged, so the same page is requested again.
            isQuickAskLoading = false;
        }

        @Override
        public void onNext(List<QuickAskEntity> quickAskEntities) {
             // Recomputes the page that obtainQuickAskList requested, from the same pageNo and
             // isLastPage values it read.
             pageNo = isLastPage ? 0 : pageNo + 1;
             // A page of 0 or 1 items (or null) counts as the last page; 2 or more items means
             // more may follow.
             isLastPage = (quickAskEntities == null || quickAskEntities.size() < 2) ? true : false;
            // Cleared before the possible re-request below, otherwise the loading guard would
            // block it.
            isQuickAskLoading = false;

            // An empty later page wraps around. For example, page 0 has 5 items and page 1 has
            // none, so pageNo becomes 1 and isLastPage becomes true, and page 0 is requested again
            // instead of showing an empty list. An empty page 0 is passed to the view as it is,
            // which stops endless re-requests.
            if (isLastPage && pageNo != 0 && (quickAskEntities == null || quickAskEntities.size() == 0)) {
                obtainQuickAskList();
            } else {
                view.updateQuickAskUI(quickAskEntities);
            }
        }
    };


    public ImplHomePresenter(IHomeView view) {
        this.view = view;
        // The model receives this presenter so it can call back into it.
        this.model = new ImplHomeModel(this);
    }

    @Override
    public void loadData(Context context) {
        obtainBannerList(context);
    }

    @Override
    public void updateStatus(Context context) {
        obtainUserStatus(context);
        obtainSystemUnReadMsgState(context);
        obtainQuickAskList();
        obtainTodoServiceList();
    }


    private void setBanner(List<NewsListEntity> newsListEntities) {
        // Null or empty results keep the current banner. A list equal, element by element, to the
        // one already shown is not pushed again, so a cached list followed by an identical network
        // list renders once.
        if (newsListEntities == null || newsListEntities.size() == 0 || newsListEntities.equals(mNewsListEntities)) return;
        mNewsListEntities = newsListEntities;
        view.updateBannerUI(mNewsListEntities);
    }


    @Override
    public void obtainBannerList(final Context context) {
        // 首次加载时先显示缓存的banner列表，再从网络更新
        if (mNewsListEntities == null) {
            List<NewsListEntity> cacheList = model.getBannerCache(context);
            setBanner(cacheList);
        }

        view.addSubscription(model.obtainBannerList(new ResonseObserver<List<NewsListEntity>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(List<NewsListEntity> newsListEntities) {
                // 保存到本地
                model.saveBannerCache(context, newsListEntities);
                setBanner(newsListEntities);
            }
        }));
    }

    @Override
    public void obtainQuickAskList() {
        if (isQuickAskLoading) return;
        isQuickAskLoading = true;
        // Page 0 after a last page, otherwise the next page; with pageNo at -1 initially this also
        // gives 0.
        int page = isLastPage ? 0 : pageNo + 1;
        view.addSubscription(model.obtainQuickAskList(page, resonseObserver));
    }

    @Override
    public void obtainTodoServiceList() {
        view.addSubscription(model.obtainTodoServiceList(new ResonseObserver<PatientMessageEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(PatientMessageEntity entity) {
                // A null entity leaves the view untouched. Otherwise the eleven per-service lists
                // are merged into one, and addAllToList skips any that are null.
                if (entity != null) {
                    ArrayList<PatientMessageItemEntity> messageList = new ArrayList<PatientMessageItemEntity>();
                    addAllToList(entity.getSpeciallist(), messageList);
                    addAllToList(entity.getGuidancelist(), messageList);
                    addAllToList(entity.getPhonelist(), messageList);
                    addAllToList(entity.getVediolist(), messageList);
                    addAllToList(entity.getTeamlist(), messageList);
                    addAllToList(entity.getRlphonelist(), messageList);
                    addAllToList(entity.getOnlinecliniclist(), messageList);
                    addAllToList(entity.getOncalllist(), messageList);
                    addAllToList(entity.getReservationcalllist(), messageList);
                    addAllToList(entity.getSogouList(), messageList);
                    addAllToList(entity.getConsultationList(), messageList);
                    // 合并后list中的条目进行排序
                    sort(messageList);

                    view.updatePatientMessageUI(messageList);
                }
            }
        }));
    }

    private void sort(ArrayList<PatientMessageItemEntity> list) {
        if (null != list) {
            for (PatientMessageItemEntity item : list) {
                if (null != item) {
                    // Must run before getSortTag, because it sets the last chat timestamp that
                    // getSortTag prefers.
                    dealWithListData(item);
                    //添加排序标志
                    long sortTag = getSortTag(item);
                    item.setSorttag(sortTag);
                }
            }
            // Ordering comes from PatientMessageItemEntity's own comparison, applied after every
            // non-null item has its sort tag set.
            Collections.sort(list);
        }
    }


    private long getSortTag(PatientMessageItemEntity item) {
        if (null == item) {
            return 0;
        }
        // Falls back to the item's date when there is no chat time; a zero chat time with an empty
        // or unparsable date gives 0.
        return item.getLastChatTimestamp() != 0L ? item.getLastChatTimestamp() : parseTimeStamp(item.getDate());
    }

    private void dealWithListData(PatientMessageItemEntity item) {
        if (item == null) return;
        //设置剩余服务时间
        String catalogCode = item.getCatalogcode();

        // Follow-up items without a package show no remaining time; other items get a value only
        // when an intended time is set.
        if ("followupnopackage".equals(catalogCode)) {
            item.setServiceTimeLeft("");
        } else if (!TextUtils.isEmpty(item.getIntendtime()))
        {
            long currentTime = System.currentTimeMillis();
            item.setServiceTimeLeft(IMDateUtil.getServiceTimeLeft(IMDateUtil.getTimeStamp(String.valueOf(currentTime)), IMDateUtil
                    .TimeStamp2Date(item.getIntendtime())));
        }
        //获取各自的最后一条聊天信息
        String sessionKey = item.getAgentid() + "&" + item.getServicedetailid();
        // The session key joins the agent id and the service detail id with '&', for example
        // 12&34.
        SessionEntity sessionEntity = IMMessageManager.getInstance().obtainSessionMessage(sessionKey);
        // Chat preview, display time, raw timestamp and unread count all come from that one
        // session.
        item.setLastChatInfo(sessionEntity.getLastMessageOverview().toString());
        item.setLastChatTime(IMDateUtil.getChatTime(sessionEntity.getTime()));
        item.setLastChatTimestamp(sessionEntity.getTime());
        item.setUnreadNumber(sessionEntity.getUnreadMessageCount());
    }

    private long parseTimeStamp(String timestamp) {
        long value = 0L;
        if (!TextUtils.isEmpty(timestamp)) {
            try {
                // Parsed with the shared DATE_FORMAT_12 holder; on ParseException the stack trace
                // is printed and 0 is returned.
                value = DateUtils.DATE_FORMAT_12.get().parse(timestamp).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    private void addAllToList(List<PatientMessageItemEntity> fromList, List<PatientMessageItemEntity> messageList) {
        if (fromList != null && messageList != null) {
            messageList.addAll(fromList);
        }
    }

    @Override
    public void obtainUserStatus(Context context) {
        // Without a network connection only a toast is shown, and the stored state is left as it
        // was.
        if (NetworkUtil.isNetWorkAvailable(context)) {
            //获取用户在线状态
            view.addSubscription(model.obtainUserStatus(new ResonseObserver<OnlineStatusEntity>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onNext(OnlineStatusEntity onlineStatusEntity) {
                    //1：接单 0：停单
                    if (onlineStatusEntity.getStatus().equals("1")) {
                        isOnline = true;
                    } else if (onlineStatusEntity.getStatus().equals("0")) {
                        isOnline = false;
                    }
                    // Status values other than 1 and 0 leave isOnline unchanged; the view is
                    // refreshed either way.
                    view.updateOnlineStatusUI(isOnline);
                    //1：开通 0：未开通
                    if (onlineStatusEntity.getIsopenrlphone().equals("1")) {
                        // checkToggleOnlineState reads this flag to decide whether a confirm
                        // dialog comes before the toggle.
                        isOpenRlphoneService = true;
                    } else if (onlineStatusEntity.getIsopenrlphone().equals("0")) {
                        isOpenRlphoneService = false;
                    }

                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // On failure the view is given the last known state so it stays consistent.
                    view.updateOnlineStatusUI(isOnline);
                }
            }));
        } else {
            view.showToast("网络连接失败~~");
        }
    }

    @Override
    public void obtainLiveDetail(final Context context, final String liveId) {
        // An empty id is only logged, and no request is made.
        if (TextUtils.isEmpty(liveId)) {
            LogDebug.e("=======>liveId不能为空");
            return;
        }
        view.addSubscription(model.obtainLiveDetail(liveId, new ResonseObserver<LiveDetailEntity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(LiveDetailEntity liveDetailEntity) {
                if (liveDetailEntity != null) {
                    // Status 11 opens the live detail screen in sign-up mode; any other status
                    // starts the live directly.
                    if ("11".equals(liveDetailEntity.getStatus())) {
                        LiveDetailActivity.startActivityAsSignUp(context, liveId);
                    } else {
                        LiveIntent.startLive(context, liveDetailEntity);
                    }
                }


            }
        }));
    }

    @Override
    public void obtainSystemUnReadMsgState(final Context context) {
        view.addSubscription(model.obtainSystemUnReadMsgCount(context, new Action1<Integer>() {
            @Override
            public void call(Integer count) {
                // The raw count is broadcast on RxBus before the badge is updated, so other
                // subscribers receive it even when it is zero.
                RxBus.getDefault().send(new SystemMsgCount(count));
                // The badge text is capped at 99: 150 shows 99, 5 shows 5, and zero or a negative
                // count clears the text and hides the badge.
                boolean isVisiable = count <= 0 ? false : true;

                if (isVisiable) {
                    view.setNoticeBradgeText(count > 99 ? "99" : String.valueOf(count));
                } else {
                    view.setNoticeBradgeText("");
                }
                view.setNoticeBradgeVisible(isVisiable);
            }
        }));
    }


    @Override
    public void checkToggleOnlineState(Context context) {
        // When the rlphone service is open, the view asks the user to confirm first; otherwise the
        // status flips at once.
        if (isOpenRlphoneService) {
            view.showOnlineConfirmDialog(isOnline);
        } else {
            toggleOnlineStatus(context);
        }
    }

    @Override
    public void toggleOnlineStatus(final Context context) {
        if (NetworkUtil.isNetWorkAvailable(context)) {
            // Optimistic update: the flag and the UI flip before the request, and the request
            // sends the new value.
            isOnline = !isOnline;
            view.updateOnlineStatusUI(isOnline);
        view.addSubscription(model.toggleOnlineStatus(isOnline, new ResonseObserver<EmptyEntity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(EmptyEntity emptyEntity) {

            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                Log.e("-------------", String.valueOf(throwable.getMessage()));
                // Rolls the flip back on error and redraws the UI.
                isOnline = !isOnline;
                view.updateOnlineStatusUI(isOnline);
            }
        }));
        } else {
            // Offline: nothing changes, and the view is only redrawn with the current state.
            view.updateOnlineStatusUI(isOnline);
        }
    }


    @Override
    public boolean checkAuthorStatus() {
        boolean success = true;
        // When the model reports no authorization, the view navigates to the authorization screen
        // and false is returned.
        if (!model.checkAuthorStatus()) {
            view.gotoAuthornizedActivity();
            success = false;
        }
        return success;
    }


    @Override
    public boolean checkServiceStatus(Activity context) {
        boolean success = true;
        // Any service status other than 1 opens the service screen and returns false.
        if (!"1".equals(CacheManager.getInstance().getDocMainInfo().getServicestatus())) {
            context.startActivity(new Intent(context, NewMyServiceActivity.class));
            success = false;
        }
        return success;
    }

    @Override
    public void checkOrderStatus(final QuickAskEntity entity) {
        // The loading view is hidden in both onNext and onError.
        view.showLoadingView();
        view.addSubscription(model.checkOrderStatus(entity, new ResonseObserver<ResultResponse<com.peldenia.dt.entities.base.EmptyEntity>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.hideLoadingView();
                view.showToast("找不到了");
            }

            @Override
            public void onNext(ResultResponse<com.peldenia.dt.entities.base.EmptyEntity> entityResultResponse) {
                view.hideLoadingView();
                // Code 000 opens the grab-order detail, and 2058 and 2059 each show a toast; any
                // other code only hides the loading view.
                if ("000".equals(entityResultResponse.code)) {
                    view.gotoGrabOrderDetailActivity(entity);
                } else if ("2058".equals(entityResultResponse.code)) {
                    view.showToast("订单已被自己接单");
                } else if ("2059".equals(entityResultResponse.code)) {
                    view.showToast("订单已被他人接单");
                }
            }
        }));
    }

    @Override
    public void setMessageRead(Context context, PatientMessageItemEntity item) {
        // Always passes true as the read flag.
        model.setMessageRead(context, item, true);
    }

    @Override
    public void loadRedPackage(Context context) {
        // Requests only while the per-user flag stored under getRedPkgKey is false or absent.
        if (!PrefUtils.getBoolean(context, getRedPkgKey(), false)) {
            view.addSubscription(model.requestRedPackage());
        }
    }

    @Override
    public void showRedPackageHint(RedPackageSwitch redPackageSwitch) {
        view.showRedPackageHintDialog(redPackageSwitch.getBackgroundImg(), redPackageSwitch.getActivityIntroUrl());
    }

    @Override
    public String getRedPkgKey() {
        // The key is suffixed with the logged-in user id, so user 42 gives has_show_red_pkg_hint42
        // and the flag is kept per user.
        return "has_show_red_pkg_hint" + CacheManager.getInstance().getLoginUser().getUserid();
    }

    @Override
    public void guidanceListCountV3(Context context, String type) {
        view.addSubscription(model.guidanceListCountV3(type, new ResonseObserver<OrdersNumEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(OrdersNumEntity ordersNumEntity) {
                // An empty or non-positive team count shows 0; for example, 3 shows 3, while 0 or
                // an empty string shows 0.
                if (!TextUtils.isEmpty(ordersNumEntity.getTeamCount()) && Integer.valueOf(ordersNumEntity.getTeamCount()) > 0) {
                    view.setOrdersNum(Integer.valueOf(ordersNumEntity.getTeamCount()));
                } else {
                    view.setOrdersNum(0);
                }

            }
        }));
    }

}
