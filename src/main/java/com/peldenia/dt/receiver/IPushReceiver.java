package com.peldenia.dt.receiver;

import android.content.Context;

/**
 * Push 推送结果的接口
 * 
 * 
 */
public interface IPushReceiver
{
    /**
     * 当用户点击通知栏的消息后的处理
     * 
     * @param context
     * @param data
     */
    void notifyClickAction(Context context, String data);

    /**
     * 由SDK接收判处结果后交由APP处理逻辑
     * 
     * @param context
     * @param data JsonString
     */
    void action(Context context, String data);
}
