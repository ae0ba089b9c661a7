/*
 * Binds stored IM messages to list rows showing a title, a body and a time, using the list and
 * inflater provided by AdapterBase.
 */
package com.peldenia.dt.pages.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbevio.im.entity.MessageEntity;
import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.utils.DateUtil;
import com.peldenia.dt.utils.StringUtil;

import java.util.Date;
import java.util.List;

public class MyMessageAdapter extends AdapterBase<MessageEntity> {

    public MyMessageAdapter(List<MessageEntity> mDataList,Context context) {
        super(mDataList,context);

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            // Inflated against the parent without attaching it, so the row keeps its layout
            // parameters.
            convertView=getLayoutInflater().inflate(R.layout.my_message_item, parent,false);
        }
        TextView msgTimeTV = (TextView) obtainViewFromViewHolder(convertView, R.id.msg_time);
        TextView msgContentTV = (TextView) obtainViewFromViewHolder(convertView, R.id.msg_content);
        TextView msgTitleTV = (TextView) obtainViewFromViewHolder(convertView, R.id.msg_title);

        MessageEntity entity=getItem(position) != null ? getItem(position) : null;
        // getTime is read as epoch milliseconds. Today's messages show the clock time, yesterday's
        // a fixed label, and older ones the full date.
        Date date=new Date(entity.getTime());
        String timeShow;
        if(DateUtil.isToday(date)){
            timeShow=DateUtil.getHHMM(date);
        }else if(DateUtil.isYesterday(date)){
            timeShow="昨天";
        }else {
            timeShow=DateUtil.getYYYYMMDD(date);
        }
        String msgTitle = "";
        String msgBody = "";

        // Content is split on the literal "^^". "A^^B" gives title A and body B, "A^^B^^C" keeps
        // only A and B, and text without the separator becomes the body with an empty title.
        if(StringUtil.isNotBlank(entity.getMessageContent()) && (entity.getMessageContent().split("\\^\\^").length) > 1){
            msgTitle = entity.getMessageContent().split("\\^\\^")[0];
            msgBody = entity.getMessageContent().split("\\^\\^")[1];
        }else{
            msgBody = entity.getMessageContent();
        }
        msgContentTV.setText(msgBody);
        msgTitleTV.setText(msgTitle);
        msgTimeTV.setText(timeShow);
        return convertView;
    }

}
