/*
 * ListView adapter for chat messages, with two row layouts chosen by whether the current user sent
 * the message. It keeps its own message list, which setData fills and addMessages appends to.
 * getView binds the text, portrait, status views and click handlers. The portrait, card and
 * withdraw actions come from the abstract methods a subclass supplies.
 */
package com.norrivia.consulation.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldenia.dt.R;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;
import com.torbevio.im.entity.MessageEntity;
import com.torbevio.im.utils.IMMessageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 会诊讨论的消息：自己的在右、他人的在左（带名字）；头像、名片、撤回由子类处理
 */
public abstract class BaseConsultationChatAdapter extends BaseAdapter {

    private static final int TYPE_MINE = 0;
    private static final int TYPE_OTHER = 1;

    protected final Context context;
    protected final String currentUserId;
    /**
     * An owned list: callers' lists are copied in, so later changes to them do not reach the
     * adapter.
     */
    private final List<MessageEntity> messages = new ArrayList<>();

    public BaseConsultationChatAdapter(Context context, String currentUserId) {
        this.context = context;
        this.currentUserId = currentUserId;
    }

    public abstract String getCurrentUserHead();

    public abstract void setUserPortraitOnLongClickListener(View v, MessageEntity otherUserName);

    public abstract void setUserPortraitOnlickListener(View button, MessageEntity otherUserName);

    public abstract void setOnCardClickListener(View v, MessageEntity currentMsg);

    public abstract void withDraw(MessageEntity msg);

    /**
     * Replaces all rows; an empty list clears the adapter, and a null list throws.
     */
    public void setData(List<MessageEntity> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    public void addMessages(List<MessageEntity> list) {
        messages.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MessageEntity getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable across setData.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null currentUserId makes every row TYPE_OTHER.
        return currentUserId != null && currentUserId.equals(getItem(position).getFromId()) ? TYPE_MINE : TYPE_OTHER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageEntity msg = getItem(position);
        boolean mine = getItemViewType(position) == TYPE_MINE;
        // Inflating only for a null convertView works because getViewTypeCount lets ListView
        // recycle rows within one type.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(mine ? R.layout.mine_text_message_item
                    : R.layout.other_text_message_item, parent, false);
        }
        TextView content = (TextView) convertView.findViewById(R.id.message_content);
        content.setText(IMMessageUtil.getMsgOverview(msg));
        AsyncCircleImageView portrait = (AsyncCircleImageView) convertView.findViewById(R.id.user_portrait);
        TextView name = (TextView) convertView.findViewById(R.id.user_name);
        if (mine) {
            portrait.loadImageFromURL(getCurrentUserHead(), R.drawable.default_doctor_portrait);
            // The spinner shows for send status 17 and the failure mark for status 19; any other
            // status hides both.
            convertView.findViewById(R.id.progressBar1).setVisibility(msg.getMsgSendStatus() == 17 ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.message_state_failed).setVisibility(msg.getMsgSendStatus() == 19 ? View.VISIBLE : View.GONE);
            // Withdraw on long press is bound only for status 18. Null clears any listener left on
            // a recycled row.
            content.setOnLongClickListener(msg.getMsgSendStatus() != 18 ? null : new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    withDraw(msg);
                    return true;
                }
            });
        } else {
            // Other users' rows always get the default portrait image, and their name view shows
            // the sender's name.
            portrait.setImageResource(R.drawable.default_doctor_portrait);
            name.setVisibility(View.VISIBLE);
            name.setText(msg.getFromName());
        }
        setUserPortraitOnlickListener(portrait, msg);
        setUserPortraitOnLongClickListener(portrait, msg);
        // Display type 37 routes content clicks to setOnCardClickListener. Other types get null,
        // so a recycled row loses its card click.
        if (msg.getMsgDisplayType() == 37) {
            setOnCardClickListener(content, msg);
        } else {
            content.setOnClickListener(null);
        }
        return convertView;
    }
}
