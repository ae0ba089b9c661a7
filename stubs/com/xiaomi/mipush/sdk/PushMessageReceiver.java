package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for the Xiaomi push SDK's receiver (the SDK is not served by any registry).
 * The SDK delivers its events as broadcasts; this stand-in reads the event from the broadcast's
 * extras and calls the matching callback: "type" (clicked, arrived, pass_through, command,
 * register), "content" for messages, "command", "arguments", "resultCode", "reason" for commands.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        MiPushMessage message = new MiPushMessage(intent.getStringExtra("content"));
        if ("clicked".equals(type)) {
            onNotificationMessageClicked(context, message);
        } else if ("arrived".equals(type)) {
            onNotificationMessageArrived(context, message);
        } else if ("pass_through".equals(type)) {
            onReceivePassThroughMessage(context, message);
        } else if ("command".equals(type) || "register".equals(type)) {
            List<String> arguments = intent.getStringArrayListExtra("arguments");
            MiPushCommandMessage command = new MiPushCommandMessage(intent.getStringExtra("command"), arguments,
                    intent.getLongExtra("resultCode", 0L), intent.getStringExtra("reason"));
            if ("register".equals(type)) {
                onReceiveRegisterResult(context, command);
            } else {
                onCommandResult(context, command);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
