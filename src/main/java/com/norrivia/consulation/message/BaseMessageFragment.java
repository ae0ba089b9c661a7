/*
 * Builds the consultation message list from two message queries, merged in order. It reloads on
 * every resume, on pull-to-refresh, on a tap of the empty layout, and whenever an IM notification
 * of the subclass's category arrives. The IM listener is registered in init and removed in
 * onDestroyView. Paging is switched off, so each load replaces the whole list. Subclasses decide
 * what a tapped row opens and which notification category counts.
 */
package com.norrivia.consulation.message;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.ui.BaseRecyclerFragment;
import com.norrivia.base.view.EmptyLayout;
import com.norrivia.consulation.entities.HomeMessage;
import com.norrivia.consultation.dt.entities.ConsultationMessageItem;
import com.norrivia.consultation.dt.ui.message.MessageAdapter;
import com.peldenia.dt.api.MessageDao;
import com.torbevio.im.IMMessageManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 会诊消息：进行中的在前、已结束的在后；点一行由子类按服务类型与状态打开页面。
 * 收到 getMsgSession() 大类的通知时重新加载。
 */
public abstract class BaseMessageFragment extends BaseRecyclerFragment {

    /**
     * Created lazily by getAdapter; the click handler in init reads this field directly rather
     * than through getAdapter.
     */
    private MessageAdapter adapter;

    /**
     * Receives the tapped row, cast to HomeMessage, together with its adapter position.
     */
    protected abstract void startOnItemClick(HomeMessage msg, int position);

    /** 登录医生的编号 */
    protected abstract String getOwnId();

    /** 会刷新列表的通知的大类，如 "20" */
    protected abstract String getMsgSession();

    /** 消息来自哪一端：1 医生端 */
    protected abstract int getMsgFromType();

    @Override
    protected MessageAdapter getAdapter() {
        if (adapter == null) {
            adapter = new MessageAdapter(getContext());
        }
        return adapter;
    }

    @Override
    protected void init() {
        getRecyclerView().addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                startOnItemClick((HomeMessage) adapter.getData().get(position), position);
            }
        });
        // The empty layout shows both the no-data and the network-error states, so a tap on it
        // retries the load.
        getEmptyLayout().setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                loadData();
            }
        });
        // Each registration here is undone in onDestroyView, so notifications stop reaching this
        // fragment once its view is gone.
        IMMessageManager.getInstance().registerNotify(onIMMessageListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes the list current after the user returns from a screen
        // opened by a row.
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        IMMessageManager.getInstance().unRegisterNotify(onIMMessageListener);
    }

    @Override
    protected boolean shouldLoadMore() {
        // The list is a single page; onLoadMoreRequested is therefore left empty.
        return false;
    }

    @Override
    public void onLoadMoreRequested() {
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    private void loadData() {
        // A fresh list is made for each call, so two overlapping loads never add rows to the same
        // list.
        final List<ConsultationMessageItem> all = new ArrayList<>();
        // concat subscribes to query "2" only after query "1" completes, so every row from "1"
        // comes before every row from "2", and onNext may fire once per query.
        addSubscription(Observable.concat(MessageDao.getHomeMessages("1"), MessageDao.getHomeMessages("2"))
                .subscribe(new ResonseObserver<List<HomeMessage>>() {
                    @Override
                    public void onNext(List<HomeMessage> list) {
                        all.addAll(list);
                    }

                    @Override
                    public void onCompleted() {
                        // Runs once, after both queries finish. It stops the spinner and replaces
                        // the adapter data; an empty result shows NODATA.
                        getSwipeRefreshWidget().setRefreshing(false);
                        getAdapter().setNewData(all);
                        getEmptyLayout().setType(all.isEmpty() ? EmptyLayout.NODATA : EmptyLayout.HIDE_LAYOUT);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        getSwipeRefreshWidget().setRefreshing(false);
                        getEmptyLayout().setType(EmptyLayout.NETWORK_ERROR);
                    }
                }));
    }

    private IMMessageManager.OnIMMessageListener onIMMessageListener = new IMMessageManager.OnIMMessageListener() {
        @Override
        public void onNotify(String msgId, String id, String type) {
            // With getMsgSession "20", a type of "20_3" reloads the list, while "200_1" does not,
            // because the underscore must follow the category directly; a null type is ignored,
            // and isAdded skips notifications that arrive while the fragment is detached.
            if (type != null && type.startsWith(getMsgSession() + "_") && isAdded()) {
                loadData();
            }
        }

        @Override
        public void onReceiveMessage(String sessionId, IMMessageManager.MessageType type) {
        }

        @Override
        public void onPollMessage(boolean hasOfflineMessage) {
        }
    };
}
