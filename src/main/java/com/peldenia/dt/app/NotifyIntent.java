/*
 * Turns an incoming IM message into the Intent that opens the matching screen. getIntent first
 * picks a target from the session type: doctor-to-doctor chat, doctor-to-patient chat, group chat
 * or the message list. A non-empty payload URL then replaces that choice with either an in-app web
 * page or a VIEW intent for the URL. Group messages are split again by whether their JSON payload
 * carries an "oi" value. The shared instance keeps no state, so its methods may be called in any
 * order.
 */
package com.peldenia.dt.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbevio.im.entity.MessageEntity;
import com.peldenia.dt.pages.home.HomeMyMessageActivity;
import com.peldenia.dt.pages.im.ChatActivity;
import com.peldenia.dt.pages.im.DoctorChatActivity;
import com.peldenia.dt.pages.im.GroupChatActivity;

import dt.peldenia.com.basemodule.base.web.ShareWebViewActivity;
import dt.peldenia.com.basemodule.base.web.WebViewConfig;
import dt.peldenia.com.basemodule.util.JSONUtil;

public class NotifyIntent {
    private static NotifyIntent instance;

    /**
     * Both the synchronized method and the inner class lock guard the first creation, so every
     * caller gets the same object.
     */
    public synchronized static NotifyIntent getInstance() {
        if (instance == null) {
            synchronized (NotifyIntent.class) {
                if (instance == null) {
                    instance = new NotifyIntent();
                }
            }
        }
        return instance;
    }

    public Intent getIntent(Context context, MessageEntity msg) {

        Intent intent = null;
        // The type is compared as a string, so a null type throws NullPointerException. Any type
        // other than "40", "20" and "50" goes to the message list, as "20" does. For example, type
        // "40" with an empty service id opens DoctorChatActivity, and with service id "S1" it
        // opens ChatActivity.
        if (msg.getSessionType().equals("40")) {
            if (TextUtils.isEmpty(msg.getServiceId())) {
                intent = getDoctorToDoctorChatIntent(context, msg);
            } else {
                intent = getDoctorToPatientIntent(context, msg);
            }
        } else if (msg.getSessionType().equals("20")) {
            intent = getHomeMyMessage(context);
        } else if (msg.getSessionType().equals("50")) {
            intent = getGroupIntent(context, msg);
        } else {
            intent = getHomeMyMessage(context);
        }
        // This check runs after the session branch and overrides its result, so a message with a
        // URL never opens a chat. A view of exactly "web" uses the web view; any other view value,
        // null included, uses the VIEW intent.
        if (!TextUtils.isEmpty(msg.getPayLoadObj().getUrl())) {
            if ("web".equals(msg.getPayLoadObj().getView())) {
                intent = getWebViewIntent(context, msg);
            } else {
                intent = getNativeIntent(context, msg);
            }
        }
        return intent;
    }

    private Intent getNativeIntent(Context context, MessageEntity msg) {
        Uri uri = Uri.parse(msg.getPayLoadObj().getUrl());
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Restricting the package means only this app's own components can resolve the URL.
        notificationIntent.setPackage(context.getPackageName());
        return notificationIntent;
    }

    private Intent getWebViewIntent(Context context, MessageEntity msg) {
        WebViewConfig webViewConfig = new WebViewConfig();
        webViewConfig.setUrl(msg.getPayLoadObj().getUrl());
        return ShareWebViewActivity.getStartIntent(context, webViewConfig);
    }


    private Intent getGroupChatIntent(Context context, MessageEntity msg) {
        Intent msgIntent = new Intent();
        msgIntent.setClass(context, GroupChatActivity.class);
        msgIntent.putExtra("GROUP_ID", msg.getToId());
        // All three chat intents carry the same IS_FROM value 4106.
        msgIntent.putExtra("IS_FROM", 4106);
        // CLEAR_TOP with SINGLE_TOP delivers this intent to an existing chat screen instead of
        // stacking a second copy, and removes the activities above it.
        msgIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return msgIntent;
    }


    private Intent getDoctorToPatientIntent(Context context, MessageEntity msg) {
        Intent msgIntent = new Intent();
        msgIntent.setClass(context, ChatActivity.class);
        msgIntent.putExtra("SERVICE_ID", msg.getServiceId());
        msgIntent.putExtra("IS_FROM", 4106);
        msgIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return msgIntent;
    }


    private Intent getHomeMyMessage(Context context) {
        Intent router = null;
        router = new Intent();
        router.putExtra(KEY_LINK_TO, NOTIFICATION_TO_NOTIFY);
        router.setClass(context, HomeMyMessageActivity.class);
        return router;
    }

    private Intent getHome(Context context) {
        Intent router = null;
        router = new Intent();
        router.putExtra(KEY_LINK_TO, NOTIFICATION_TO_NOTIFY);
        router.setClass(context, HomeMyMessageActivity.class);
        return router;
    }

    private Intent getDoctorToDoctorChatIntent(Context context, MessageEntity message) {
        Intent msgIntent = new Intent();
        // The session id is the sender's id followed by "&"; for example, sender "1024" gives
        // "1024&". The sender also becomes the chat partner, and the portrait is left empty.
        String sessionID = message.getFromId() + "&";
        Bundle bundle = new Bundle();
        bundle.putString("arg_session_id", sessionID);
        bundle.putString("arg_to_id", message.getFromId());
        bundle.putString("arg_doctor_name", message.getFromName());
        bundle.putString("arg_doctor_portrait", "");
        msgIntent.putExtras(bundle);
        msgIntent.putExtra("IS_FROM", 4106);
        msgIntent.setClass(context, DoctorChatActivity.class);
        msgIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return msgIntent;
    }


    private Intent getGroupConsultationChatIntent(Context context, MessageEntity message) {
        Intent msgIntent = new Intent(Intent.ACTION_VIEW);
        // Only getGroupIntent calls this, and only after a non-empty oi was found, so the data URI
        // and package are always set on this path. The oi value fills the servicedetailid
        // parameter; for example, "88" gives servicedetailid=88.
        String oi = JSONUtil.getValueByJSONkey(message.getPayLoad(), "oi");
        if (!TextUtils.isEmpty(oi)) {
            msgIntent.setData(Uri.parse(String.format("norrivia://inconsultation?servicedetailid=%s", oi)));
            msgIntent.setPackage(context.getPackageName());
        }
        msgIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return msgIntent;
    }


    /**
     * 针对群组消息，根据payload中的oi区分新旧两种跳转
     */
    private Intent getGroupIntent(Context context, MessageEntity message) {
        Intent intent = null;
        if (checkIsNewIMGroupMsg(message)) {
            intent = getGroupConsultationChatIntent(context, message);
        } else {
            //以前的
            intent = getGroupChatIntent(context, message);
        }
        return intent;
    }

    private boolean checkIsNewIMGroupMsg(MessageEntity message) {
        // A null or empty lookup result returns false, which sends the message to
        // GroupChatActivity.
        String oi = JSONUtil.getValueByJSONkey(message.getPayLoad(), "oi");
        return !TextUtils.isEmpty(oi);
    }

    public static String NOTIFICATION_TO_NOTIFY = "notify";
    public static final String KEY_LINK_TO = "link_to";
}
