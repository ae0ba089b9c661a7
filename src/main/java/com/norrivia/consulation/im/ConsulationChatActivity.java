/*
 * Opens a consultation group chat, fills its fields from the launching intent, then either shows
 * the chat at once or defers to the subclass. Messages are stored and read per session id, which
 * joins the group id and the service id. From onCreate until onDestroy the activity is registered
 * with the IM manager for new-message and send-result callbacks. Sending builds a group text
 * message and shows it at once, and later send callbacks redraw the list.
 */
package com.norrivia.consulation.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.consulation.R;
import com.norrivia.consulation.ui.Role;
import com.torbevio.im.IMMessageManager;
import com.torbevio.im.IMUnreadMessageManager;
import com.torbevio.im.db.IMDBManager;
import com.torbevio.im.entity.MessageEntity;
import com.torbevio.im.utils.IMMessageUtil;

import java.util.Collections;
import java.util.List;

/**
 * 会诊讨论：会诊医生的群聊（IM 群为 groupid，消息带会诊的服务编号）。
 * 会诊进行中（MENU_VISIBLE）才能发消息、看患者资料和会诊成员。
 * 从通知进入时（norrivia://inconsultation?servicedetailid=）只有服务编号，子类先取会诊再 loadData()；
 * 发出的消息在 payLoad 的 oi 带服务编号，对方的通知由此打开会诊讨论。
 */
public abstract class ConsulationChatActivity extends BaseActivity
        implements IMMessageManager.OnIMMessageListener, IMMessageManager.OnMessageHandlerCallback {

    /**
     * Passed as the count argument of the history query when the chat opens.
     */
    private static final int HISTORY_COUNT = 50;

    protected String groupid;
    protected String roomName;
    protected String serviceId;
    protected Role mRole;
    /**
     * Set from MENU_VISIBLE; it controls both the menu and the input bar.
     */
    protected boolean meunIsvisable;
    protected int mTimeSet;
    protected String mTimeString;

    private Bar bar;
    private ListView listView;
    private EditText editText;

    protected abstract BaseConsultationChatAdapter getChatAdapter();

    protected abstract String getCurrentName();

    protected abstract String getCurrentUserId();

    /** 消息来自哪一端：1 医生端 */
    protected abstract int getMsgFromType();

    /** 只知道服务编号时，取会诊后填好字段再 loadData() */
    protected abstract void loadDataFromNotify(String serviceId);

    public abstract void showPatient(View view);

    public abstract void showTeam(View view);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulation_chat);
        bar = new Bar(this);
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.chat_list);
        // The adapter comes from the subclass and must exist here, before initData loads data into
        // it.
        listView.setAdapter(getChatAdapter());
        editText = (EditText) findViewById(R.id.chat_edit);
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                sendText();
            }
        });
        // Registered before initData runs; both registrations are undone in onDestroy.
        IMMessageManager.getInstance().registerNotify(this);
        IMMessageManager.getInstance().setOnMessageHandlerCallback(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IMMessageManager.getInstance().unRegisterNotify(this);
        IMMessageManager.getInstance().setOnMessageHandlerCallback(null);
    }

    protected void initData() {
        Intent intent = getIntent();
        roomName = intent.getStringExtra("room_name");
        groupid = intent.getStringExtra("group_id");
        serviceId = intent.getStringExtra("service_id");
        // An explicit service_id extra wins; otherwise the servicedetailid query parameter of the
        // launch URI is used.
        if (serviceId == null && intent.getData() != null) {
            serviceId = intent.getData().getQueryParameter("servicedetailid");
        }
        String role = intent.getStringExtra("ROLE_TYPE");
        // Without ROLE_TYPE the role is DOCTOR; a name that matches no Role constant makes valueOf
        // throw.
        mRole = role == null ? Role.DOCTOR : Role.valueOf(role);
        meunIsvisable = intent.getBooleanExtra("MENU_VISIBLE", false);
        mTimeSet = intent.getIntExtra("TOP_TIME_SET", 0);
        mTimeString = intent.getStringExtra("TOP_TIME_TIPS");
        // On that path the subclass must set groupid and the other fields before it calls
        // loadData, or sending stays disabled.
        if (TextUtils.isEmpty(groupid)) {
            loadDataFromNotify(serviceId);
        } else {
            loadData();
        }
    }

    /**
     * Sessions are keyed by both ids. For example, group "g7" and service "s3" give "g7&s3", and a
     * null id becomes the text "null".
     */
    private String getSessionId() {
        return groupid + "&" + serviceId;
    }

    /** 显示会诊讨论：标题、会诊时间、菜单与输入框，已有的消息 */
    protected void loadData() {
        bar.setTitle(roomName);
        TextView timeTips = (TextView) findViewById(R.id.chat_time_tips);
        // The tip shows only when mTimeSet is 1 and mTimeString is non-empty.
        timeTips.setVisibility(mTimeSet == 1 && !TextUtils.isEmpty(mTimeString) ? View.VISIBLE : View.GONE);
        timeTips.setText(mTimeString);
        findViewById(R.id.chat_menu).setVisibility(meunIsvisable ? View.VISIBLE : View.GONE);
        findViewById(R.id.chat_input).setVisibility(meunIsvisable ? View.VISIBLE : View.GONE);
        // The popped unread list is not used here; the rows come from the history query below.
        IMUnreadMessageManager.getInstance().pop(getSessionId());
        List<MessageEntity> history = IMDBManager.getInstance().queryGroupHistoryMessage(getCurrentUserId(), getSessionId(),
                0, HISTORY_COUNT, -1);
        markRead(history);
        getChatAdapter().setData(history);
        // Scrolls so that the newest message, last in the list, is visible.
        listView.setSelection(getChatAdapter().getCount() - 1);
    }

    /**
     * Writes read status 1 to the database for each message still at 0; the entity objects
     * themselves are not changed.
     */
    private void markRead(List<MessageEntity> list) {
        for (MessageEntity msg : list) {
            if (msg.getMsgReadStatus() == 0) {
                IMDBManager.getInstance().updateMessageReadStatus(msg.getMsgId(), 1);
            }
        }
    }

    private void sendText() {
        String text = editText.getText().toString().trim();
        // Blank input, after trimming, is ignored, and so is any send before groupid is set.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(groupid)) {
            return;
        }
        MessageEntity msg = IMMessageUtil.obtainGroupTextMessage(this, groupid, serviceId, text);
        JsonObject payLoad = new JsonObject();
        // The message's payload is replaced by a JSON object that holds only oi.
        payLoad.addProperty("oi", serviceId);
        msg.setPayLoad(payLoad.toString());
        IMMessageManager.getInstance().sendText(msg);
        editText.setText("");
        // The message is appended locally right away; its status changes show when the send
        // callbacks refresh the list.
        getChatAdapter().addMessages(Collections.singletonList(msg));
        listView.setSelection(getChatAdapter().getCount() - 1);
    }

    @Override
    public void onReceiveMessage(final String sessionId, IMMessageManager.MessageType type) {
        // The work is posted to the UI thread because it touches the adapter and the ListView.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Messages for other sessions stay in their unread queues, and a null groupid
                // ignores all of them.
                if (groupid != null && getSessionId().equals(sessionId)) {
                    List<MessageEntity> list = IMUnreadMessageManager.getInstance().pop(sessionId);
                    markRead(list);
                    getChatAdapter().addMessages(list);
                    listView.setSelection(getChatAdapter().getCount() - 1);
                }
            }
        });
    }

    @Override
    public void onNotify(String msgId, String id, String type) {
    }

    /** 登录后下发完离线消息：本会诊的与新消息一样列出 */
    @Override
    public void onPollMessage(boolean hasOfflineMessage) {
        if (hasOfflineMessage) {
            // The message type argument is not read by onReceiveMessage.
            onReceiveMessage(getSessionId(), IMMessageManager.MessageType.GROUP);
        }
    }

    /**
     * Redraws the rows on the UI thread so that getView reads each message's current send status.
     */
    private void refresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getChatAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Success, failure and timeout each only redraw the list.
     */
    @Override
    public void onSendSuccess(String originalId, MessageEntity msg) {
        refresh();
    }

    @Override
    public void onSendFailed(MessageEntity msg, Throwable throwable) {
        refresh();
    }

    @Override
    public void onSendTimeout(MessageEntity msg) {
        refresh();
    }
}
