/*
 * Shows the logged-in doctor's recent contacts as a list loaded from RecentlyContactDao, with no
 * paging. The list is reloaded on every resume, whenever the doctor-to-doctor session provider
 * reports a change, on pull-to-refresh, on a tap on the empty layout, and after a confirmed
 * delete. Every reload goes through loadSessionList, which replaces the adapter's whole data set.
 * A tap opens DoctorChatActivity for that contact, and a long press asks whether to delete it. The
 * content observer and the IM listener are registered in onCreate and removed in onDestroy, so
 * each registration has a matching removal.
 */
package com.peldenia.dt.pages.friend;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.ui.BaseRecyclerViewActivity;
import com.norrivia.base.view.divider.DividerItemDecoration;
import com.torbevio.im.IMMessageManager;
import com.torbevio.im.provider.SessionProvider;
import com.peldenia.dt.R;
import com.peldenia.dt.api.RecentlyContactDao;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.entities.FriendShowItemEntity;
import com.peldenia.dt.pages.im.DoctorChatActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

/**
 * 最近联系人
 */
public class RecentlyContactActivity extends BaseRecyclerViewActivity {
    /**
     * Created lazily by getAdapter. It stays null until the base class asks for the adapter, which
     * is why onNext checks it before use.
     */
    RecentlyContactAdapter adapter;
    /**
     * Watches SessionProvider.SESSION_DOCTOR_TO_DOCTOR_URI and its descendants. It reloads the
     * list whenever that data changes, even while the screen is paused.
     */
    private SessionObserver observer;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler is built on the thread that runs onCreate, the main thread, so onChange and
        // the adapter update it triggers also run there.
        observer = new SessionObserver(new Handler());
        ContentResolver localContentResolver = getContentResolver();
        if (localContentResolver != null){
            // The true flag also reports changes to URIs below the session URI. The matching
            // unregister is in onDestroy.
            localContentResolver.registerContentObserver(SessionProvider.SESSION_DOCTOR_TO_DOCTOR_URI,true,observer);
        }
        Drawable divider = ContextCompat.getDrawable(this, R.drawable.divider_recently_contact);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(divider);
        getRecyclerView().addItemDecoration(dividerItemDecoration);
        IMMessageManager instance = IMMessageManager.getInstance();
        // Paired with unRegisterNotify in onDestroy. If either call is dropped, the manager keeps
        // a reference to this activity's listener.
        instance.registerNotify(onIMMessageListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also shows sessions that changed while another screen, such as
        // the chat screen, was on top.
        loadSessionList() ;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ContentResolver localContentResolver = getContentResolver();
        if (localContentResolver != null){
            localContentResolver.unregisterContentObserver(observer);
        }
        IMMessageManager.getInstance().unRegisterNotify(onIMMessageListener);
    }

    @Override
    protected RecentlyContactAdapter getAdapter() {
        // The same instance is returned on every call, so getItem in the click handlers reads the
        // rows that loadSessionList last set.
        if (adapter == null) {
            adapter = new RecentlyContactAdapter();
        }
        return adapter;
    }

    @Override
    protected void init() {
        loadData();
        getBar().setTitle("最近联系人");
        // The empty layout doubles as a retry button: a tap reloads the list.
        getEmptyLayout().setOnLayoutClickListener(new View.OnClickListener(){
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                loadSessionList();
            }
        });
        getRecyclerView().addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemLongClick(adapter, view, position);
                // The delete is not immediate; deleteContact shows a yes/no dialog first.
                deleteContact(position);
            }
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                FriendShowItemEntity contact = getAdapter().getItem(position);
                Intent i = new Intent(RecentlyContactActivity.this, DoctorChatActivity.class);
                // The contact entity is packed into the chat screen's arguments by
                // DoctorChatActivity.buildArgs.
                Bundle bundle = DoctorChatActivity.buildArgs(contact);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
    }

    /**
     * The position is fixed when the dialog opens, and the item at that position is read only when
     * "是" is pressed. Removal goes through the DAO by session id, followed by a full reload rather
     * than an adapter-level remove.
     */
    private void deleteContact(final int position) {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("是否删除消息?")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                        FriendShowItemEntity contact = getAdapter().getItem(position);
                        RecentlyContactDao.delRecentlyContactFriendByDoctorId(RecentlyContactActivity.this, getSessionId(contact));
                        loadSessionList();
                    }
                }
        ).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
            }
        }).create().show();
    }
    /**
     * The session id is the contact's doctoruserid followed by the logged-in user's id from
     * CacheManager. For example, contact "A12" and user "B34" give "A12B34". A contact with a null
     * doctoruserid throws at the equals call.
     */
    public String getSessionId(FriendShowItemEntity entity) {
        String userid = CacheManager.getInstance().getDocMainInfo().getUserid();
        String sessionId = "";
        if (entity.getDoctoruserid().equals(userid)) {
            sessionId = entity.getDoctoruserid() + userid;
        } else {
            sessionId = entity.getDoctoruserid() + userid;
        }

        return sessionId;
    }
    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMoreRequested() {

    }

    @Override
    protected boolean shouldLoadMore() {
        return false;
    }

    private void loadData() {
        loadSessionList();
    }
    public void loadSessionList(){
        // The subscription is handed to the base class through addSubscription. The DAO's
        // observable supplies the whole contact list in each onNext.
        addSubscription(RecentlyContactDao.getRecentlyContactFriends(this).subscribe(new Observer<List<FriendShowItemEntity>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<FriendShowItemEntity> listSessionsTem) {
                if (adapter != null) {
                    // On a null or empty result the adapter's rows are cleared and the empty
                    // layout type is switched.
                    if (listSessionsTem != null && listSessionsTem.size() > 0){
                        adapter.setNewData(listSessionsTem);
                        adapter.notifyDataSetChanged();
                    }else{
                        adapter.setNewData(new ArrayList<FriendShowItemEntity>());
                        adapter.notifyDataSetChanged();
                        getEmptyLayout().setType(3);
                    }
                }
                // The refresh indicator is cleared after every delivered list, whether the list is
                // empty or not.
                getSwipeRefreshWidget().setRefreshing(false);
            }
        }));
    }



    /**
     * The same instance is passed to registerNotify and to unRegisterNotify, so the field must not
     * be reassigned between those calls.
     */
    private IMMessageManager.OnIMMessageListener onIMMessageListener = new IMMessageManager.OnIMMessageListener() {
        @Override
        public void onReceiveMessage(String sessionId, IMMessageManager.MessageType messageType) {
        }

        @Override
        public void onNotify(String msgId, String sessionId, String type) {

        }

        @Override
        public void onPollMessage(boolean hasOfflineMessage) {
        }
    };
    private class SessionObserver extends ContentObserver {
        public SessionObserver(Handler handler){
            super(handler);
        }
        /**
         * Each change notification triggers a full reload, with no throttling; a burst of changes
         * runs one query per notification.
         */
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            loadSessionList();
        }
    }
}
