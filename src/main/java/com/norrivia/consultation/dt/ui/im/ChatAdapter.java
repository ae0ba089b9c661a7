/*
 * Chat adapter for the doctor side that builds on BaseConsultationChatAdapter with the logged-in
 * user's id. It supplies the account avatar for the current user, and leaves portrait clicks, long
 * presses, card clicks and withdraw with no action.
 */
package com.norrivia.consultation.dt.ui.im;

import android.content.Context;
import android.view.View;

import com.norrivia.base.account.AccountHelper;
import com.norrivia.consulation.im.BaseConsultationChatAdapter;
import com.torbevio.im.entity.MessageEntity;

public class ChatAdapter extends BaseConsultationChatAdapter {


    public ChatAdapter(Context context, String currentUserId) {
        super(context, currentUserId);
    }

    @Override
    public String getCurrentUserHead() {
        // Reads the avatar from the account manager on every call rather than storing it in the
        // adapter.
        return AccountHelper.getInstance().getAccountManager().getAccount().getAvatar();
    }

    @Override
    public void setUserPortraitOnLongClickListener(View v, MessageEntity otherUserName) {

    }

    @Override
    public void setUserPortraitOnlickListener(View button, MessageEntity otherUserName) {

    }



    @Override
    public void setOnCardClickListener(View v, MessageEntity currentMsg) {

    }

    @Override
    public void withDraw(MessageEntity msg) {

    }
}
