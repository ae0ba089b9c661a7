/*
 * Handles callbacks from the XiaoMi push SDK. A notification click passes the message content to a
 * PushReceiver, which opens the matching screen. Arrivals, pass-through messages and command
 * results are only logged. A successful "register" result sets the push alias to the current user
 * token, provided that token is not empty.
 */
package com.peldenia.dt.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.peldenia.utils.LogManager;
import com.torbevio.im.xiaomi.XiaoMiPushTools;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import dt.peldenia.com.basemodule.manager.LLyTokenManager;

import java.util.List;

/**
 * XiaoMi Push
 * 
 */
public class XiaoMiPushReceiver extends PushMessageReceiver
{

    private static final String TAG = "XiaoMiPushReceiver";

    /**
     * Created on the first notification click and reused for later clicks on the same receiver
     * instance.
     */
    private IPushReceiver pushReceiver;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
     System.out.println(TAG+"onReceivePassThroughMessage");
    }


    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        System.out.println(TAG+"onNotificationMessageClicked"+message.toString());
        if (pushReceiver == null){
            pushReceiver = new PushReceiver();
        }
        String jsonMsg = message.getContent();
        pushReceiver.notifyClickAction(context,jsonMsg);
    }


    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        System.out.println(TAG+"onNotificationMessageArrived"+message.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Takes the first two arguments, or null when the list is null or too short; the values
        // are used only in the log line.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = (arguments != null && arguments.size() > 1) ? arguments.get(1) : null;
        System.out.println(TAG+String.format(" onCommandResult %s %s %s", command, cmdArg1, cmdArg2));
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 =
                ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        System.out.println(TAG+String.format(" onReceiveRegisterResult %s %s ", command, cmdArg1));
        // Only the "register" command is acted on, and every other command falls through without
        // effect.
        if ("register".equals(command)) {
            // A result code of 0 is the only one that leads to setting the alias. Any other code
            // logs a registration failure and sets no alias.
            if (message.getResultCode() == 0L) {
                String token = LLyTokenManager.getInstance()
                        .getUserToken().getToken();
                if (!TextUtils.isEmpty(token)) {
                    XiaoMiPushTools.setAlias(context, token);
                }
            } else {
                LogManager.log("Set Xiao MI   register_fail");
            }
        } else {
            String reason = message.getReason();
        }
    }

}
