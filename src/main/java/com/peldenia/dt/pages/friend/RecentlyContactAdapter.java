/*
 * Binds one FriendShowItemEntity to the item_recently_contact row. It fills the name, a relative
 * message time, the avatar loaded from its URL, the last-message text and an unread badge. The
 * badge is hidden at zero and capped at "99+".
 */
package com.peldenia.dt.pages.friend;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torbevio.im.utils.IMDateUtil;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.FriendShowItemEntity;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;

public class RecentlyContactAdapter extends BaseQuickAdapter<FriendShowItemEntity,BaseViewHolder> {

    public RecentlyContactAdapter() {
        // Starts with null data; RecentlyContactActivity supplies rows later through setNewData.
        super(R.layout.item_recently_contact, null);
    }
    @Override
    protected void convert(BaseViewHolder helper, FriendShowItemEntity item) {
        helper.setText(R.id.name, item.getName());

        // IMDateUtil turns the raw message time into a relative description.
        helper.setText(R.id.time, IMDateUtil.getTimeDiffDesc(item.getMessageTime()));

        AsyncCircleImageView circleImageView = helper.getView(R.id.head);
        circleImageView.loadImageFromURL(item.getPhoto());
        helper.setText(R.id.desc, item.getDoctorMessageDesc());

        TextView message_num = helper.getView(R.id.message_num);
        if (item.getMessageCount() == 0) {
            // INVISIBLE, rather than GONE, keeps the badge's space in the layout, so rows with and
            // without unread messages line up the same.
            message_num.setVisibility(View.INVISIBLE);
        } else {
            message_num.setVisibility(View.VISIBLE);
            // Counts above 99 are capped, so 150 shows "99+" while 7 shows "7".
            if (item.getMessageCount()>99){
                message_num.setText(String.valueOf("99+"));
            }else {
                message_num.setText(String.valueOf(item.getMessageCount()));
            }
        }
    }
}
