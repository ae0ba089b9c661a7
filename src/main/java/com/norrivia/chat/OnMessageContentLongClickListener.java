/*
 * Long-pressing a message view builds a menu of the actions that fit that message and runs the one
 * picked. The actions are copy the text, save it to the first reply template group, or hand the
 * message to the withdraw listener. The menu can hold copy and template, withdraw, all three, or
 * nothing.
 */
package com.norrivia.chat;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.db.ReplyTempDao;
import com.peldenia.dt.entities.ReplyTempEntity;
import com.torbevio.im.entity.MessageEntity;
import com.torbevio.im.withdraw.IWithDrawListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 长按消息：文字可复制、添加为快速回复模板；自己发出且已送达的消息可撤回
 */
public class OnMessageContentLongClickListener implements View.OnLongClickListener {

    private static final String COPY = "复制";
    private static final String ADD_TEMPLATE = "添加模板";
    private static final String WITHDRAW = "撤回";

    private final Context context;
    private final String currentUserId;
    private final MessageEntity msg;
    private final IWithDrawListener withDrawListener;

    public OnMessageContentLongClickListener(Context context, String currentUserId, MessageEntity msg,
                                             IWithDrawListener withDrawListener) {
        this.context = context;
        this.currentUserId = currentUserId;
        this.msg = msg;
        this.withDrawListener = withDrawListener;
    }

    @Override
    public boolean onLongClick(View v) {
        final List<String> items = new ArrayList<String>();
        // Copy and template appear only for message types whose string ends in "_01"; a null type
        // offers neither.
        if (msg.getMsgType() != null && msg.getMsgType().endsWith("_01")) {
            items.add(COPY);
            items.add(ADD_TEMPLATE);
        }
        // Withdraw needs a listener, a known current user who is the sender, and send status 18.
        if (withDrawListener != null && currentUserId != null && currentUserId.equals(msg.getFromId())
                && msg.getMsgSendStatus() == 18) {
            items.add(WITHDRAW);
        }
        // With no actions the press is not consumed, so the view's other long-press handling can
        // run.
        if (items.isEmpty()) {
            return false;
        }
        new AlertDialog.Builder(context).setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Items are matched by label, not by index, because which labels the list holds
                // changes with the message.
                if (COPY.equals(items.get(which))) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, msg.getMsgContent()));
                    Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
                } else if (ADD_TEMPLATE.equals(items.get(which))) {
                    ReplyTempEntity template = new ReplyTempEntity();
                    template.setGroupid(Constants.REPLY_TEMP_GROUP_1);
                    template.setGroupName(Constants.REPLY_TEMP_GROUP_1_NAME);
                    template.setReplyInfo(msg.getMsgContent());
                    new ReplyTempDao(context).insert(template);
                    Toast.makeText(context, "已添加至模板", Toast.LENGTH_SHORT).show();
                } else {
                    withDrawListener.withDraw(msg);
                }
            }
        }).show();
        return true;
    }
}
