/*
 * Binds each consultation message item to one row of the chat list: patient name, prompt text,
 * date, unread-count badge, avatar and a status tag. The adapter starts with an empty list, and
 * the fragment replaces that list through the base adapter's data methods. convert runs for each
 * row being bound. The context given at construction is kept for dp conversion and for building
 * the status tag background.
 */
package com.norrivia.consultation.dt.ui.message;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.norrivia.base.utils.DrawableUtils;
import com.norrivia.consultation.dt.R;
import com.norrivia.consultation.dt.entities.ConsultationMessageItem;

import java.util.ArrayList;

public class MessageAdapter extends BaseQuickAdapter<ConsultationMessageItem, BaseViewHolder> {

    private Context mContext;

    public MessageAdapter(Context context) {
        super(R.layout.item_home_message_chat, new ArrayList<ConsultationMessageItem>());
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ConsultationMessageItem item) {

        // Names longer than four characters become their first four plus an ellipsis, e.g.
        // "ABCDEF" shows as "ABCD…". A missing or empty name clears the text, so a recycled row
        // never keeps a stale name.
        if (item != null && !TextUtils.isEmpty(item.getPatientname())) {
            if (item.getPatientname().length() > 4) {
                helper.setText(R.id.message_doctor, String.format("%s…", item.getPatientname().substring(0, 4)));
            } else {
                helper.setText(R.id.message_doctor, item.getPatientname());
            }

        } else {
            helper.setText(R.id.message_doctor, "");
        }

        helper.setText(R.id.message_content, item.getPrompt());
        helper.setText(R.id.message_time, item.getDate());

        SimpleDraweeView head_image = helper.getView(R.id.head_image);

        TextView message_count = helper.getView(R.id.message_count);

        // A count of zero or below removes the badge from layout (GONE), so no "0" bubble appears.
        if (item.getCount() > 0) {
            message_count.setVisibility(View.VISIBLE);
            message_count.setText(String.valueOf(item.getCount()));
        } else {
            message_count.setVisibility(View.GONE);
        }

        //得到图片
        if (TextUtils.isEmpty(item.getHeadphoto())) {
            Uri url = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.ic_default_chat_head)).build();
            head_image.setImageURI(url);
        } else {
            // Remote avatars go through the shared loader, with a request size of 48x48 dp
            // converted using the stored context.
            FrescoImageLoader.displayImagePublic(head_image, item.getHeadphoto(), ResizeOptionsUtils.createWithDP(mContext, 48, 48), new ResizeOptions(300, 300));
        }

        TextView message_status = helper.getView(R.id.message_status);

        // The tag shows only when there is a non-empty label and the status is not 2. Status 3
        // gets one colour scheme, and every other status gets the second one.
        if (!TextUtils.isEmpty(item.getLabel()) && item.getStatus() != 2) {
            message_status.setVisibility(View.VISIBLE);
            message_status.setText(item.getLabel());//状态文字

            if (item.getStatus() == 3) {
                message_status.setTextColor(Color.parseColor("#409EEF"));
                ViewCompat.setBackground(message_status, DrawableUtils.getShape(mContext, 2, 0.5f, Color.parseColor("#98C8FF"), Color.parseColor("#DAEBFF")));
            } else {
                message_status.setTextColor(Color.parseColor("#F8A825"));
                ViewCompat.setBackground(message_status, DrawableUtils.getShape(mContext, 2, 0.5f, Color.parseColor("#FDC770"), Color.parseColor("#FFE5BA")));
            }
        } else {
            // INVISIBLE rather than GONE keeps the tag's space, so the row layout does not shift
            // between rows with and without a tag.
            message_status.setVisibility(View.INVISIBLE);
        }
    }
}
