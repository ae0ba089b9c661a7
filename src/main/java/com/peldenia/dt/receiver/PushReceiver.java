/*
 * Turns push payloads into screens. notifyClickAction opens MainActivity's notify intent with the
 * raw data and then moves the IM heartbeat time to now. action decodes the data into a message and
 * opens the intent NotifyIntent builds for it. When the data is empty or cannot be decoded, action
 * opens SplashActivity instead. Every start sets FLAG_ACTIVITY_NEW_TASK because the context may
 * come from a broadcast receiver, not an activity.
 */
package com.peldenia.dt.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torbevio.im.IMHeartBeatManager;
import com.torbevio.im.entity.MessageEntity;
import com.torbevio.im.utils.IMMessageUtil;
import com.peldenia.dt.app.NotifyIntent;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.pages.login.SplashActivity;

/**
 * 推送接收器的操作处理类
 * 
 * 
 */
public class PushReceiver implements IPushReceiver
{

    @Override
    public void notifyClickAction(Context context, String data) {
        Intent i = MainActivity.getNotifyIntent(context,data);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        IMHeartBeatManager.getInstance().updateTimeToNow();
    }

    @Override
    public void action(Context context, String data) {
        if (TextUtils.isEmpty(data)){
            enterDefault(context);
        }else{
            MessageEntity messageEntity = IMMessageUtil.decodeMessageInfo(data);
            // A failed decode falls back to the splash screen and returns before any intent is
            // built.
            if (messageEntity == null){
                enterDefault(context);
                System.err.println("解析错误");
                return;
            }
            Intent i = NotifyIntent.getInstance().getIntent(context,messageEntity);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    private void enterDefault(Context context){
        Intent i = new Intent(context, SplashActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
