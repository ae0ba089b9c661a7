/*
 * Handles callbacks from the HuaWei push SDK. When a push token arrives, it sets the push alias to
 * the current user's app token taken from LLyTokenManager, and does nothing more if that token is
 * empty. Incoming push messages are decoded only for logging. A notification that is opened, or
 * whose button is clicked, is cancelled by its id and its attached message is logged. Plugin
 * report results are logged with a label for their type.
 */
package com.peldenia.dt.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.pushagent.api.PushEventReceiver;
import com.torbevio.im.huawei.HuaWeiPushTools;

import dt.peldenia.com.basemodule.manager.LLyTokenManager;

/**
 * HuaWeiPush接收器
 * 
 */
public class HuaWeiPushReceiver extends PushEventReceiver
{

    private static final String TAG = "HuaWeiPushReceiver";

    /**
     * 获取到token时回调，并以当前用户token设置别名
     * 
     * @param context context
     * @param token token;
     * @param extras
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // belongId is only logged.
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
        System.out.println(TAG+content);
        String apptoken = LLyTokenManager.getInstance()
                .getUserToken().getToken();
        // With an empty app token no alias is set, and the push token itself is not kept here.
        if (TextUtils.isEmpty(apptoken)){
            return;
        }
        HuaWeiPushTools.setAlias(context, apptoken);
    }

    /**
     * 消息到达事件
     * 
     * @param msg
     * @param bundle
     * @return
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // The payload is decoded as UTF-8 just for the log, and a decoding failure is caught
            // and printed.
            String content = "收到一条Push消息： " + new String(msg, "UTF-8");
            Log.d(TAG, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always returns false after logging; the message content is not acted on.
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int pushNotifyId = extras.getInt("pushNotifyId", 0);
            // The lookup defaults to 0 when no id is present, so cancel runs only for a non-zero
            // notification id.
            if (0 != pushNotifyId) {
                NotificationManager localNotificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                localNotificationManager.cancel(pushNotifyId);
            }
            extras.getString("pushMsg");
            String content = "收到通知附加消息： " + extras.getString("pushMsg");
            System.out.println(TAG+content);
        } else if (Event.PLUGINRSP.equals(event)) {
            final int TYPE_LBS = 1;
            final int TYPE_TAG = 2;
            // Types 1 and 2 get a label. Any other value, including the -1 default for a missing
            // key, is logged with an empty prefix.
            int pushType = extras.getInt("reportType", -1);
            boolean isSuccess = extras.getBoolean("isReportSuccess", false);
            String message = "";
            if (TYPE_LBS == pushType) {
                message = "LBS report result :";
            } else if (TYPE_TAG == pushType) {
                message = "TAG report result :";
            }
            Log.d(TAG, message + isSuccess);
            System.out.println(TAG+message + isSuccess);
        }
        // The superclass sees every event after the local handling above.
        super.onEvent(context, event, extras);
    }
}
