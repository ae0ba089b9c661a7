package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Huawei push SDK's receiver (the SDK is not served by any registry).
 * The SDK delivers its events as broadcasts; this stand-in reads the event from the broadcast's
 * extras and calls the matching callback: "type" = token (with "token"), msg (with "msg"), or the
 * name of an {@link Event}; the remaining extras are passed on as the callback's Bundle.
 */
public abstract class PushEventReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String type = extras.getString("type", "");
        if ("token".equals(type)) {
            onToken(context, extras.getString("token"), extras);
        } else if ("msg".equals(type)) {
            byte[] msg = extras.getByteArray("msg");
            onPushMsg(context, msg == null ? new byte[0] : msg, extras);
        } else {
            for (Event event : Event.values()) {
                if (event.name().equals(type)) {
                    onEvent(context, event, extras);
                }
            }
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
