/*
 * Home screen fragment that lays out its content in one RecyclerView driven by HomeAdapter
 * (banner, nine-grid entries, grab-order list, latest patient conversations) and implements
 * IHomeView, so ImplHomePresenter pushes data and navigation requests back into it. onCreateView
 * must run first: it creates the presenter, the views and the adapter, the handler, and the IM
 * registration, then asks for the initial data. onResume refreshes online status, unread guidance
 * count and the permission query each time the screen returns. IM callbacks all go through one
 * debounced handler message that reloads the to-do service list. A one-time guide overlay,
 * followed by a red-package dialog, is shown only while the fragment is marked visible.
 */
package com.peldenia.dt.pages.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.norrivia.base.utils.DialogUtils;
import com.norrivia.consultation.dt.ui.message.ConsultationMessageActivity;
import com.norrivia.live.app.LiveDelegate;
import com.torbevio.im.IMMessageManager;
import com.peldenia.dt.R;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.DocMainInfoEntity;
import com.peldenia.dt.entities.home.NewsListEntity;
import com.peldenia.dt.entities.home.QuickAskEntity;
import com.peldenia.dt.entities.visit.PatientMessageItemEntity;
import com.peldenia.dt.new_virus.NewVirusBean;
import com.peldenia.dt.new_virus.event_msg.MsgMainActivity;
import com.peldenia.dt.new_virus.scan.TestScanActivity;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.answer.GrabOrderDetailActivity;
import com.peldenia.dt.pages.answer.GrabOrdersListActivity;
import com.peldenia.dt.pages.home.adapter.BannerAdapter;
import com.peldenia.dt.pages.home.adapter.HomeAdapter;
import com.peldenia.dt.pages.home.adapter.HomeNineHolder;
import com.peldenia.dt.pages.home.adapter.PatientConsultHolder;
import com.peldenia.dt.pages.home.i.IHomePresenter;
import com.peldenia.dt.pages.home.i.IHomeView;
import com.peldenia.dt.pages.home.impl.ImplHomePresenter;
import com.peldenia.dt.pages.im.ChatActivity;
import com.peldenia.dt.pages.phone_advisory.ReservationCallDetailActivity;
import com.peldenia.dt.pages.phone_advisory.RlPhoneDetailActivity;
import com.peldenia.dt.pages.team.MyTeamActivity;
import com.peldenia.dt.pages.visit.ArrangeActivity;
import com.peldenia.dt.utils.ACache;
import com.peldenia.dt.widgets.BadgeView;

import dt.peldenia.com.basemodule.base.BaseFragment;
import dt.peldenia.com.basemodule.base.web.ShareWebViewActivity;
import dt.peldenia.com.basemodule.base.web.WebViewConfig;
import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;
import dt.peldenia.com.basemodule.util.PrefUtils;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 *@Description:
 *基层医生-->首页
 */
public class DTHomeFragmet extends BaseFragment implements IHomeView, View.OnClickListener,
        IMMessageManager.OnIMMessageListener {
    /**
     * The only message id the handler reacts to; obtainTodoServiceListDelay uses it to coalesce
     * IM-triggered refreshes of the to-do service list.
     */
    private static final int MSG_WHAT_REQUEST_TODO_LIST = 1;
    private static final int REQ_AHUTHOR = 8999;

    /**
     * Both counters are kept here because the adapter takes them as a pair, so whichever one
     * changes, the other's last value must be passed along too.
     */
    private int ordersNum = 0;
    private int consultsNum = 0;

    /**
     * Created in initParams during onCreateView; every listener and lifecycle method below calls
     * it and relies on that having happened.
     */
    private IHomePresenter presenter;
    private HomeAdapter adapter;

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;

    /** 消息图标右上角Badge*/
    private BadgeView noticeBadgeView;

    /** 待办服务列表延迟刷新*/
    private Handler handler;

    /**
     * Stays null until the guide is first built; showGuideView checks isShown() on it so the
     * runnable is not posted again while the overlay is still attached.
     */
    private ImageView guideView;

    private Handler handlerLx;

    private SimpleDraweeView mIvDoctorHead;
    private TextView tvTitle;
    private ImageView ivOnline;
    /**
     * tvOnlineState is bound to R.id.tv_state and holds the 在线/离线 text, while tvState is bound to
     * R.id.state_online and only has its background swapped.
     */
    private TextView tvOnlineState;
    private TextView tvState;
    /**
     * Shown only when getNewvirus gets a successful response whose data contains "1"; nothing in
     * this class hides it again.
     */
    private ImageView iv_scan;

    /**首页轮播图片条目点击事件*/
    private BannerAdapter.OnBannerItemClickListener onBannerItemClickListener = new BannerAdapter.OnBannerItemClickListener() {
        // Ignores entities whose code or url is empty; code picks the target: "web" opens url in
        // the web view, "live" hands url to the presenter for live details, "video" passes url as
        // the video id, and any other code does nothing.
        @Override
        public void onItemClickListener(NewsListEntity entity) {
            if (entity!=null&& !TextUtils.isEmpty(entity.getCode())&&
                    !TextUtils.isEmpty(entity.getUrl())){
                String code = entity.getCode();
                String url = entity.getUrl();
                if ("web".equals(code)){
                    ShareWebViewActivity.startWeb(getContext(),url);
                }else if ("live".equals(code)){
                    obtainLiveDetail(url);
                }else if ("video".equals(code)){
                    LiveDelegate.getDelegate().startVideoPlayActivityWithId(getContext(), url);
                }
            }
        }
    };
    /**首页九宫格点击事件*/
    private HomeNineHolder.OnSelectOneClickListener onSelectOneClickListener = new HomeNineHolder.OnSelectOneClickListener() {
        @Override
        public void OnSelectOne(int position) {
            // Positions 1, 3, 4 and 5 open their screens only after checkAuthorStatus() returns
            // true; 2 opens the patient consult list without that check; 6 switches the host's
            // tab; 99 posts an EventBus message; other positions are ignored.
            if (position == 1) {
                if (presenter.checkAuthorStatus()) {
                    gotoGrabOrderActivity();
                }
            } else if (position == 2) {
                Intent intent = new Intent(getContext(), LJAllPatientCOnsultActivity.class);
                startActivity(intent);

            } else if (position == 3) {
                if (presenter.checkAuthorStatus()){
                    Intent intent = new Intent(getContext(), ConsultationMessageActivity.class);
                    startActivity(intent);
                }
            }else if (position == 4) {
                    if (presenter.checkAuthorStatus()) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ArrangeActivity.class);
                        startActivity(intent);
                    }
            }else if (position == 5) {
                if (presenter.checkAuthorStatus()) {
                    Intent intent = new Intent(getActivity(), MyTeamActivity.class);
                    startActivity(intent);
                }
            } else if (position == 6) {
                // The cast requires the host activity to be MainActivity.
                MainActivity activity = (MainActivity) getActivity();
                activity.selectBaseHomeTabFragment();
            }else if (position == 99) {
                // Only posts the event; whatever subscribes to MsgMainActivity decides what the
                // "权限" message does.
                EventBus.getDefault().post(new MsgMainActivity("权限"));
            }
        }
    };
    /** 抢单换一批点击事件*/
    private HomeAdapter.OnQuickAskListener onLoadAnotherClickListener = new HomeAdapter.OnQuickAskListener() {
        @Override
        public void onAnotherBatch() {
            // The new batch reaches the screen later through updateQuickAskUI.
            obtainQuickAskList();
        }

        @Override
        public void onMorePatientConsult() {
            Intent intent = new Intent(getContext(), LJAllPatientCOnsultActivity.class);
            startActivity(intent);
        }

        @Override
        public void onGrabOrder() {
            if (presenter.checkAuthorStatus()) {
                gotoGrabOrderActivity();
            }
        }

        @Override
        public void onGrabOrderDetail(QuickAskEntity entity) {
            // Two gates in order: the author check, then the service check against the activity;
            // only if both pass does the presenter decide how to proceed with this order.
            if (presenter.checkAuthorStatus()) {
                if(!presenter.checkServiceStatus(getActivity())){
                    return;
                }
                presenter.checkOrderStatus(entity);
            }
        }
    };
    /** 最新的会话列表条目点击事件*/
    private PatientConsultHolder.OnItemClickListener onPatientItemClickListener = new PatientConsultHolder.OnItemClickListener() {
        @Override
        public void onItemClick(PatientMessageItemEntity item) {
            if (item != null) {
                // Phone codes mark the message read and open the phone detail by service order id;
                // consultation codes open the item's URL without marking read; chat codes pass the
                // whole item to ChatActivity; unknown or empty codes are ignored.
                String code = item.getCatalogcode();
                if (!TextUtils.isEmpty(code)) {
                    switch (code) {
                        case "rlphone":
                        case "oncall":
                            presenter.setMessageRead(getContext(), item);
                            gotoRealPhoneDetailActivity(item.getServiceorderid());
                            break;
                        case "reservationCall":
                            presenter.setMessageRead(getContext(), item);
                            gotoReservationPhoneDetailActivity(item.getServiceorderid());
                            break;
                        case "consultation":
                        case "consultationgroup":
                        case "consultationentrust":
                            gotoConsultationActivity(item.getUrl());
                            break;
                        //APP消息并跳转到详情页面
                        case "specialty":
                        case "guidance":
                        case "freeservice":
                        case "teamservice":
                        case "sogou":
                        case "onlineclinic":
                        case "followup":
                        case "followupnopackage":
                            gotoChatActivity(item);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };
    /**
     * Written only in setUserVisibleHint; while false, showGuideView does nothing, so the guide
     * waits for the host to mark this fragment visible.
     */
    private boolean isVisibleToUser;

    private Runnable showGuideRunnable = new Runnable() {
        @Override
        public void run() {
            // /data/data/包名/shared_prefs/
            boolean isShown = getActivity().getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean("dt_home_guide_shown", false);
            if (isShown) {
                presenter.loadRedPackage(getActivity());
            } else {
                // The flag is written before the overlay is added, so the guide appears at most
                // once even if the user leaves without tapping it.
                getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("dt_home_guide_shown", true)
                        .apply();

                // A full-screen ImageView sized to the display's pixel width and height, e.g.
                // 1080x1920, covering the whole decor view.
                DisplayMetrics dm = getResources().getDisplayMetrics();
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels);
                guideView = new ImageView(getContext());
                guideView.setBackgroundResource(R.drawable.ic_home_guide);
                guideView.setLayoutParams(lp);

                // The overlay is attached only on API 21 and up; below that the view is created
                // but never added, so no click can reach the listener that loads the red package.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getActivity().getWindow();
                    ((ViewGroup) window.getDecorView()).addView(guideView);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                // Tapping the overlay loads the red package, detaches the overlay, and clears the
                // translucent status flag that was added with it.
                guideView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.loadRedPackage(getActivity());
                        ((ViewGroup) getActivity().getWindow().getDecorView()).removeView(guideView);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate against the host activity, before any view of this fragment exists.
        ImmersionBar.with(getActivity()).init();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initParams creates the presenter, initView builds the adapter and handler
        // that presenter callbacks write to, and only then does loadData start requests whose
        // results land in those objects.
        View view = inflater.inflate(R.layout.fragment_dt_home, container, false);
        initParams();
        initView(view);
        loadData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on every resume, so status, guidance count and the permission query refresh
        // each time the screen comes back.
        presenter.updateStatus(getContext());
        adapter.startBannerAutoScroll();
        presenter.guidanceListCountV3(getContext(), "0");
        getNewvirus();
        Log.e("可见","k");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with startBannerAutoScroll in onResume so the banner only scrolls while the
        // fragment is resumed.
        adapter.stopBannerAutoScroll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in initView, then drops any pending to-do request or queued
        // guide runnable so neither runs after destroy.
        IMMessageManager.getInstance().unRegisterNotify(this);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     *初始化参数
     */
    protected void initParams() {
        // The presenter receives this fragment as its IHomeView and calls back into the methods
        // below.
        presenter = new ImplHomePresenter(this);
    }
    /**
     *初始化View
     */
    @SuppressLint("ResourceAsColor")
    protected void initView(View view) {
        mIvDoctorHead = (SimpleDraweeView) view.findViewById(R.id.iv_doctor_head);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        DocMainInfoEntity docMainInfo = CacheManager.getInstance().getDocMainInfo();
        // Header avatar and name come from the cached doctor info; the image is requested at a
        // 50x50 dp resize.
        FrescoImageLoader.displayImagePublic(mIvDoctorHead, docMainInfo.getHeadphoto(), ResizeOptionsUtils.createWithDP(getActivity(),50,50));
        tvTitle.setText(docMainInfo.getName());

        //设置状态
        tvOnlineState = (TextView) view.findViewById(R.id.tv_state);
        ivOnline = (ImageView) view.findViewById(R.id.iv_state_online);
        ivOnline.setOnClickListener(this);

        //扫一扫
        iv_scan = (ImageView)view.findViewById(R.id.iv_scan);
        iv_scan.setOnClickListener(this);

        tvState = (TextView) view.findViewById(R.id.state_online);
        View noticeView = view.findViewById(R.id.iv_home_notice);
        noticeView.setOnClickListener(this);
        // The badge is attached to the notice icon; its visibility and text are driven by
        // setNoticeBradgeVisible and setNoticeBradgeText.
        noticeBadgeView = new BadgeView(getActivity(), noticeView);
        noticeBadgeView.setBackgroundResource(R.drawable.badge_bg);
        noticeBadgeView.setWidthHeight(16, 16);
        noticeBadgeView.setTextSize(10);
        noticeBadgeView.setBadgeMargin(0);
        noticeBadgeView.setBadgePosition(2);

        // The adapter receives every click listener defined above, so all clicks inside the list
        // come back to this fragment.
        adapter = new HomeAdapter(getContext(),
                onBannerItemClickListener,
                onSelectOneClickListener,
                onLoadAnotherClickListener,
                onPatientItemClickListener);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // Must come before registerNotify and showGuideView, since IM callbacks and the guide both
        // post to this handler.
        initHandler();

        IMMessageManager.getInstance().registerNotify(this);

        showGuideView();
    }

    private void initHandler() {
        // Constructed without a Looper, so it binds to the looper of the thread running
        // onCreateView, the main thread, and handleMessage runs there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_WHAT_REQUEST_TODO_LIST:
                        presenter.obtainTodoServiceList();
                        break;
                    default:break;
                }
            }
        };
    }

    /**加载数据*/
    private void loadData() {
        presenter.loadData(getContext());
    }
    /**抢单列表接口封装*/
    private void obtainQuickAskList() {
        presenter.obtainQuickAskList();
    }
    /**直播详情接口封装*/
    private void obtainLiveDetail(String liveUrl) {
        presenter.obtainLiveDetail(getContext(),liveUrl);
    }
    /**显示正在加载框*/
    @Override
    public void showLoadingView() {
        // Both loading methods go through DialogUtils' shared dialog; getNewvirus calls them
        // around its request.
        DialogUtils.progressIndeterminateDialog(getContext());
    }
    /**隐藏正在加载框*/
    @Override
    public void hideLoadingView() {
        DialogUtils.dismiss();
    }
    /**显示Toast提示信息*/
    @Override
    public void showToast(String info) {
        ToastUtils.makeTextOnceShow(getContext(), info);
    }
    /**首页右上角可能收到的新消息提示*/
    @Override
    public void setNoticeBradgeVisible(boolean visibility) {
        // true shows the badge, false hides it; the count is set separately through
        // setNoticeBradgeText.
        if (visibility) {
            noticeBadgeView.show();
        } else {
            noticeBadgeView.hide();
        }
    }
    /**首页右上角消息提示个数*/
    @Override
    public void setNoticeBradgeText(String number) {
        noticeBadgeView.setText(number);
    }
    /**抢单界面*/
    @Override
    public void gotoGrabOrderActivity() {
        GrabOrdersListActivity.startActivity(getContext());
    }
    /**抢单详情*/
    @Override
    public void gotoGrabOrderDetailActivity(QuickAskEntity item) {
        if (item != null) {
            // Null items are ignored; the intent carrying the item is built by
            // GrabOrderDetailActivity.
            Intent intent = GrabOrderDetailActivity.startActivityByParams(getContext(), item);
            startActivity(intent);
        }
    }
    /**DT我的消息*/
    @Override
    public void gotoHomeMyMesseageActivity() {
        startActivity(new Intent(getActivity(), HomeMyMessageActivity.class));
    }
    /**服务授权界面*/
    @Override
    public void gotoAuthornizedActivity() {
        Intent intent = new Intent(getContext(), AuthornizedActivity.class);
        startActivity(intent);
    }
    /**电话详情*/
    @Override
    public void gotoRealPhoneDetailActivity(String id) {
        RlPhoneDetailActivity.startActivityByOrderId(getActivity(), id);
    }

    public void gotoReservationPhoneDetailActivity(String id) {
        ReservationCallDetailActivity.startActivityByOrderId(getActivity(), id);
    }

    /**与患者聊天界面*/
    @Override
    public void gotoChatActivity(PatientMessageItemEntity item) {
        if (item != null){
            Bundle bundle = ChatActivity.buildArgs(item);
            Intent intent = new Intent(getContext(), ChatActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    /**会诊页面*/
    @Override
    public void gotoConsultationActivity(String uri) {
        if (uri != null) {
            // The VIEW intent is limited to this app's package, so only this app's own activities
            // can resolve the consultation URI.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage(getActivity().getPackageName());
            startActivity(intent);
        }
    }
    /**更新在线状态*/
    @Override
    public void updateOnlineStatusUI(boolean isOnline) {
        // Besides updating the UI, the status is cached as "1" (online) or "0" (offline) under key
        // online_status.
        ACache aCache = ACache.get(getContext());
        if (isOnline) {
            tvOnlineState.setText("在线");
            aCache.put("online_status","1");
            ivOnline.setImageDrawable(getResources().getDrawable(R.drawable.online_state_on));
            tvState.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_state_online_on_corner));
        } else {
            tvOnlineState.setText("离线");
            aCache.put("online_status","0");
            ivOnline.setImageDrawable(getResources().getDrawable(R.drawable.online_state_off));
            tvState.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_state_online_off_corner));
        }
    }
    /**更新首页banner*/
    @Override
    public void updateBannerUI(List<NewsListEntity> list) {
        adapter.setBanner(list);
    }
    /**抢单数据更新*/
    @Override
    public void updateQuickAskUI(List<QuickAskEntity> list) {
        adapter.setQuickAskEntities(list);
    }
    /**最新的会话列表界面*/
    @Override
    public void updatePatientMessageUI(ArrayList<PatientMessageItemEntity> list) {
        adapter.setPatientMessages(list);
        // consultsNum is the list size, so a null list is not accepted; e.g. 3 conversations with
        // ordersNum 5 sends (5, 3) to the adapter.
        consultsNum = list.size();
        adapter.setOrdersNumAndConsultNum(ordersNum, consultsNum);
    }
    /**更新抢单数量*/
    @Override
    public void setOrdersNum(int ordersNum) {
        // Stores the new count and resends it with the current consultsNum, e.g. setOrdersNum(7)
        // with 3 consults sends (7, 3).
        this.ordersNum = ordersNum;
        adapter.setOrdersNumAndConsultNum(this.ordersNum, consultsNum);
    }
    /**提示确认是否转变状态*/
    @Override
    public void showOnlineConfirmDialog(final boolean isOnline) {
        // isOnline is the current state: when false the dialog offers going online, when true it
        // offers going offline; the dialog cannot be cancelled by tapping outside.
        new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setMessage(!isOnline ? "上线接单后，您随时可能接到患者的问诊电话，请尽量保持手机通畅。" : "下线后，下次接单时需要再次开启")
                .setPositiveButton(!isOnline ? "确认开启" : "确认关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The actual switch is left to the presenter after the user confirms; the
                        // negative button only closes the dialog.
                        presenter.toggleOnlineStatus(getContext());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
    /**判断fragement是否可见*/
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Records the visibility that showGuideView checks, then retries the guide in case it
        // became visible after the view was built.
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        //需要检查下activity
        showGuideView();
    }
    /**是否显示引导页图片*/
    @Override
    public void showGuideView() {
        // && binds tighter than ||, so the last test is "guideView exists and is on screen"; no
        // activity, not visible, or overlay already showing all return early.
        if (getActivity() == null || !isVisibleToUser || guideView != null && guideView.isShown()) {
            return;
        }
        // Posting defers the runnable until the current main-thread work finishes, rather than
        // running it inside the caller.
        handler.post(showGuideRunnable);
    }

    /**
     * 显示红包广告
     *
     * @param url         图片地址
     * @param redirectUrl 跳转地址
     */
    @Override
    public void showRedPackageHintDialog(String url, final String redirectUrl) {
        // The dialog layout has a background image, which opens the redirect, and a close button;
        // url loads into the background image.
        View redPackageHintView = getActivity().getLayoutInflater().inflate(R.layout.hint_red_package_dialog, null, false);
        SimpleDraweeView mIvRedPkgBg = (SimpleDraweeView) redPackageHintView.findViewById(R.id.iv_red_pkg_bg);
        ImageView mIvRedPkgClose = (ImageView) redPackageHintView.findViewById(R.id.iv_red_pkg_close);
        FrescoImageLoader.displayImagePublic(mIvRedPkgBg, url);
        final AlertDialog redPackageHintDialog =
                new AlertDialog.Builder(getActivity(), R.style.DefaultLoadingAlertDialogStyle)
                .setView(redPackageHintView)
                .setCancelable(true)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Both the dismiss and cancel paths store true under the presenter's
                        // red-package key, so any way of closing the dialog records it as seen.
                        PrefUtils.putBoolean(getActivity(), presenter.getRedPkgKey(), true);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        PrefUtils.putBoolean(getActivity(), presenter.getRedPkgKey(), true);
                    }
                })
                .show();
        mIvRedPkgBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first also records the seen flag before the share-enabled web view
                // opens redirectUrl.
                redPackageHintDialog.dismiss();
                WebViewConfig config = new WebViewConfig();
                config.setNeedShare(true).setUrl(redirectUrl);
                ShareWebViewActivity.startWeb(getActivity(), config);
            }
        });
        mIvRedPkgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redPackageHintDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Toggling online state needs checkAuthorStatus() to pass; the notice icon opens my
        // messages; the scan icon only posts an EventBus message.
        switch (v.getId()) {
            case R.id.iv_state_online:
                if (presenter.checkAuthorStatus()) {
                    presenter.checkToggleOnlineState(getContext());
                }
                break;
            case R.id.iv_home_notice:
                gotoHomeMyMesseageActivity();
                break;

            case R.id.iv_scan:
                EventBus.getDefault().post(new MsgMainActivity("扫一扫"));
                break;
        }
    }

    /**
     * 延迟加载，避免IM消息过多造成响应不及时且消耗性能
     */
    private void obtainTodoServiceListDelay() {
        // Debounce: each call cancels the pending request and schedules a new one 500 ms later,
        // e.g. IM events at 0, 100 and 200 ms give one request at about 700 ms.
        handler.removeMessages(MSG_WHAT_REQUEST_TODO_LIST);
        handler.sendEmptyMessageDelayed(MSG_WHAT_REQUEST_TODO_LIST, 500);
    }
    /**新消息的刷新*/
    @Override
    public void onNotify(String serviceId, String serviceOrderId, String type) {
        // Types starting with "20" also refresh the system unread-message state; every
        // notification schedules the to-do refresh.
        if (type.startsWith("20")) {
            presenter.obtainSystemUnReadMsgState(getContext());
        }
        obtainTodoServiceListDelay();
    }
    /**新消息的刷新*/
    @Override
    public void onReceiveMessage(String id, IMMessageManager.MessageType type) {
        obtainTodoServiceListDelay();
    }
    /**新消息的刷新*/
    @Override
    public void onPollMessage(boolean hasOfflineMsg) {
        obtainTodoServiceListDelay();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            Log.e("fragment可见","kk");
        }
    }

    //跳转扫一扫页面
    public void customScan(){
        // Opens TestScanActivity directly from the host activity.
        startActivity(new Intent(getActivity(), TestScanActivity.class));
    }

    public void getNewvirus(){
        HashMap<String, String> params = new HashMap<>();
        // Posts an empty parameter map to the server prefix plus app/v1/iot with action
        // getIotPermission, showing the loading dialog from onStart to onFinish.
        String filters = Config.getServerUrlPrefix() + "app/v1/iot";
        httpPost(filters, "getIotPermission", params, new TypeToken<NewVirusBean>() {
        }.getType(), new HttpResponseHandler<ResponseParams<NewVirusBean>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
            }

            @Override
            public void onSuccess(ResponseParams<NewVirusBean> response) {
                super.onSuccess(response);
                // Only response code "000" counts as success; otherwise the server's message is
                // toasted.
                if ("000".equals(response.getCode())) {
                    Log.e("新冠",new Gson().toJson(response)+"看看");
                    // When the data contains "1", the adapter's new-virus entry and the scan icon
                    // are revealed; otherwise nothing on screen changes.
                    if (response.getData().contains("1")){
                        adapter.showNewVirus();
                        iv_scan.setVisibility(View.VISIBLE);
                    }
                }else {
                    ToastUtils.makeText(getActivity(),response.getMsg());
                }
            }
        });
    }
}
