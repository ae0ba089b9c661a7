/*
 * Shows a list of patient consultation messages in a RecyclerView, with an empty view when there
 * are none. onCreateView creates the ImplHomePresenter, builds the views, registers with
 * IMMessageManager and asks the presenter to load. The presenter answers through the IHomeView
 * callbacks, of which only the message list, loading, toast and navigation ones act here. New IM
 * messages trigger a delayed reload of the to-do list through a Handler. A tapped item is routed
 * by its catalog code to chat, a consultation URL or a phone order detail screen, and onDestroy
 * unregisters and drops pending reloads.
 */
package com.peldenia.dt.pages.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.utils.DialogUtils;
import com.torbevio.im.IMMessageManager;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.home.NewsListEntity;
import com.peldenia.dt.entities.home.QuickAskEntity;
import com.peldenia.dt.entities.visit.PatientMessageItemEntity;
import com.peldenia.dt.pages.home.adapter.AllConsultAdapter;
import com.peldenia.dt.pages.home.adapter.PatientConsultHolder;
import com.peldenia.dt.pages.home.i.IHomePresenter;
import com.peldenia.dt.pages.home.i.IHomeView;
import com.peldenia.dt.pages.home.impl.ImplHomePresenter;
import com.peldenia.dt.pages.im.ChatActivity;
import com.peldenia.dt.pages.phone_advisory.ReservationCallDetailActivity;
import com.peldenia.dt.pages.phone_advisory.RlPhoneDetailActivity;

import dt.peldenia.com.basemodule.base.BaseFragment;
import dt.peldenia.com.basemodule.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: logic for all patient consult.
 */
public class LJAllPatientConsultFragment extends BaseFragment implements IHomeView,
        View.OnClickListener, IMMessageManager.OnIMMessageListener {

    /**
     * The Handler message code that triggers presenter.obtainTodoServiceList.
     */
    private static final int MSG_WHAT_REQUEST_TODO_LIST = 1;

    private AllConsultAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private View emptyView;
    // presenter.
    private IHomePresenter presenter;


    /**
     * Routes a tapped message by its catalog code. Null items, empty codes and unknown codes do
     * nothing, and matching is case-sensitive, so "reservationCall" must keep its capital C.
     */
    private PatientConsultHolder.OnItemClickListener onPatientItemClickListener =
            new PatientConsultHolder.OnItemClickListener() {

                @Override
                public void onItemClick(PatientMessageItemEntity msgInfo) {
                    if (null == msgInfo) {
                        return;
                    }
                    String type = msgInfo.getCatalogcode();
                    if (TextUtils.isEmpty(type)) {
                        return;
                    }
                    switch (type) {
                        // 点击进入im聊天页面
                        case "specialty":
                        case "guidance":
                        case "freeservice":
                        case "teamservice":
                        case "sogou":
                        case "onlineclinic":
                        case "followup":
                        case "followupnopackage":
                            gotoChatActivity(msgInfo);
                            //跳转聊天页面
                            Log.e("聊天页","聊天页");
                            break;
                        // 会诊
                        case "consultation":
                        case "consultationgroup":
                        case "consultationentrust":
                            gotoConsultationActivity(msgInfo.getUrl());
                            //跳转会诊页面
                            Log.e("会诊页","会诊页");
                            break;
                        // 电话详情
                        case "oncall":
                        case "rlphone":
                            // Phone orders are marked read through the presenter before the detail
                            // screen opens; chat and consultation items are not marked here.
                            presenter.setMessageRead(getContext(), msgInfo);
                            gotoRealPhoneDetailActivity(msgInfo.getServiceorderid());
                            break;
                        // 预约电话
                        case "reservationCall":
                            presenter.setMessageRead(getContext(), msgInfo);
                            gotoReservationPhoneDetailActivity(msgInfo.getServiceorderid());
                            break;
                    }
                }

            };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters. initParams creates the presenter that loadData uses, and initView
        // must run before results arrive, since updatePatientMessageUI touches the adapter and the
        // empty view.
        View rootView = inflater.inflate(R.layout.fragment_all_patient_consult, container, false);
        initParams();
        initView(rootView);
        loadData();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Asks the presenter to refresh status on every return to the screen, not only the first
        // time.
        presenter.updateStatus(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregister from notify listeners.
        IMMessageManager.getInstance().unRegisterNotify(this);
        // Drops any queued reload so the presenter is not called after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
    protected void initParams() {
        presenter = new ImplHomePresenter(this);
    }

    protected void initView(View rootView) {
        adapter = new AllConsultAdapter(getContext(), onPatientItemClickListener);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        emptyView = rootView.findViewById(R.id.empty_layout);
        // The handler is created before registering with IMMessageManager, because the message
        // callbacks post to it.
        initHandler();
        // register to notify listeners.
        IMMessageManager.getInstance().registerNotify(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }
    private Handler handler;

    private void initHandler() {
        // The no-argument Handler binds to the current thread's looper; created here from
        // onCreateView, handleMessage and the presenter call run on the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_WHAT_REQUEST_TODO_LIST:
                        presenter.obtainTodoServiceList();
                        break;
                    default:
                        break;

                }
            }
        };
    }
    /**
     * Load data.
     */
    private void loadData() {
        presenter.loadData(getContext());
    }

    @Override
    public void updateQuickAskUI(List<QuickAskEntity> quickAskEntities) {

    }

    @Override
    public void updatePatientMessageUI(ArrayList<PatientMessageItemEntity> messages) {
        adapter.setPatientMessages(messages);
        // messages must be non-null. An empty list shows the empty view; otherwise the view is set
        // to GONE.
        emptyView.setVisibility(messages.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void gotoGrabOrderDetailActivity(QuickAskEntity quickAskEntity) {

    }

    @Override
    public void showOnlineConfirmDialog(boolean isOnline) {

    }

    @Override
    public void updateOnlineStatusUI(boolean isOnline) {

    }

    @Override
    public void showLoadingView() {
        DialogUtils.progressIndeterminateDialog(getContext());
    }

    @Override
    public void hideLoadingView() {
        DialogUtils.dismiss();
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.makeTextOnceShow(getContext(), msg);
    }
    public void gotoReservationPhoneDetailActivity(String serviceOrderId) {
        ReservationCallDetailActivity.startActivityByOrderId(getActivity(), serviceOrderId);
    }

    @Override
    public void onReceiveMessage(String sessionId, IMMessageManager.MessageType msgType) {
        // Incoming messages and finished polls share the same debounced reload.
        obtainTodoServiceListDelay();
    }

    @Override
    public void onNotify(String msgId, String sessionId, String type) {

    }

    @Override
    public void onPollMessage(boolean isFullyPullOfflineMessage) {
        obtainTodoServiceListDelay();
    }


    private void obtainTodoServiceListDelay(){
        // Removing any queued request first turns a burst into a single call: messages at 0, 200
        // and 400 ms produce one request at 900 ms.
        handler.removeMessages(MSG_WHAT_REQUEST_TODO_LIST);
        handler.sendEmptyMessageDelayed(MSG_WHAT_REQUEST_TODO_LIST, 500);
    }

    @Override
    public void gotoChatActivity(PatientMessageItemEntity entity) {
        // Null entities are ignored; ChatActivity.buildArgs packs the entity into the intent
        // extras.
        if (null != entity) {
            Bundle bundle = ChatActivity.buildArgs(entity);
            Intent intent = new Intent(getContext(), ChatActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void gotoAuthornizedActivity() {
        Intent intent = new Intent(getContext(), AuthornizedActivity.class);
        startActivity(intent);
    }

    @Override
    public void gotoConsultationActivity(String url) {
        // ACTION_VIEW is limited to this app's package, so the URL opens only an activity of this
        // app. A null url does nothing.
        if (null != url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(getActivity().getPackageName());
            startActivity(intent);
        }
    }

    @Override
    public void gotoRealPhoneDetailActivity(String serviceOrderId) {
        RlPhoneDetailActivity.startActivityByOrderId(getActivity(), serviceOrderId);
    }

    @Override
    public void showGuideView() {

    }

    @Override
    public void showRedPackageHintDialog(String bgImage, String url) {

    }

    @Override
    public void setNoticeBradgeVisible(boolean visible) {

    }

    @Override
    public void setNoticeBradgeText(String bradgeText) {

    }

    @Override
    public void setOrdersNum(int num) {

    }

    @Override
    public void gotoGrabOrderActivity() {

    }

    @Override
    public void gotoHomeMyMesseageActivity() {
        Intent i = new Intent(getActivity(), HomeMyMessageActivity.class);
        startActivity(i);
    }

    @Override
    public void updateBannerUI(List<NewsListEntity> newsListEntities) {

    }
}
