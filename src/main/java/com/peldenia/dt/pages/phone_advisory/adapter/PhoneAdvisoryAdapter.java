/*
 * Binds each phone-consultation entry to one list row showing the patient's name, age with a
 * gender colour, relative start time, a new-item marker, a last-message line and a service-type
 * badge. It only reads the entity. Fields such as the remaining time, last chat info and unread
 * count are the ones ModelPhoneAdvisory.dealWithListData sets. Tapping a row hands its entity to
 * the view interface. The badge background is tinted through a rounded GradientDrawable that the
 * two private helpers reuse or build.
 */
package com.peldenia.dt.pages.phone_advisory.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.torbevio.im.utils.IMDateUtil;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.visit.PatientMessageItemEntity;
import com.peldenia.dt.pages.phone_advisory.view.IViewPhoneAdvisory;
import com.peldenia.dt.utils.DateUtil;

import dt.peldenia.com.basemodule.util.PrefUtils;

import java.util.ArrayList;

public class PhoneAdvisoryAdapter extends BaseQuickAdapter<PatientMessageItemEntity, BaseViewHolder> {

    /**
     * Receives row taps; every row's click listener calls it for as long as the adapter lives.
     */
    private IViewPhoneAdvisory iViewPhoneAdvisory;

    public PhoneAdvisoryAdapter(IViewPhoneAdvisory iViewPhoneAdvisory, ArrayList<PatientMessageItemEntity> data) {
        // The layout must contain every view id that convert touches; the data list becomes
        // BaseQuickAdapter's backing list.
        super(R.layout.patient_phone_advisory_list_item, data);
        this.iViewPhoneAdvisory = iViewPhoneAdvisory;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, final PatientMessageItemEntity phoneAdvisoryListEntity) {
        // With BaseQuickAdapter's setGone, true means visible and false means GONE. So the
        // time-left text is hidden even though it is filled below, and the badge is shown unless
        // the default case hides it. The new marker shows unless the preference keyed by
        // "hide_msg_" plus service-detail id plus patient id is true; ids 34 and 7 give the key
        // "hide_msg_347".
        baseViewHolder.setGone(R.id.tv_phone_service_time_left, false)
                .setText(R.id.tv_phone_last_chat_time, IMDateUtil.getChatTime(DateUtil.parseDateToLong(phoneAdvisoryListEntity.getStarttime())))
                .setGone(R.id.tv_phone_service_type, true)
                .setText(R.id.tv_phone_gender_age, " " + phoneAdvisoryListEntity.getPatientage() + "岁")
                .setText(R.id.tv_phone_name, phoneAdvisoryListEntity.getPatientname())
                .setText(R.id.tv_phone_service_time_left, phoneAdvisoryListEntity.getServiceTimeLeft())
                .setGone(R.id.tv_phone_new_tag, !PrefUtils.getBoolean(mContext, "hide_msg_" + phoneAdvisoryListEntity.getServicedetailid() + phoneAdvisoryListEntity.getPatientid(), false));
        // Gender is shown only through the age text's colour and enabled state; any value other
        // than the literal 男 takes the else branch.
        if (phoneAdvisoryListEntity.getPatientsex().equals("男")) {
            baseViewHolder.getView(R.id.tv_phone_gender_age).setEnabled(true);
            baseViewHolder.setTextColor(R.id.tv_phone_gender_age, mContext.getResources().getColor(R.color.blue_01));
        } else {
            baseViewHolder.getView(R.id.tv_phone_gender_age).setEnabled(false);
            baseViewHolder.setTextColor(R.id.tv_phone_gender_age, mContext.getResources().getColor(R.color.red_s));
        }
        //设置chat info 文字的 颜色
        if (phoneAdvisoryListEntity.getUnreadNumber() > 0
                &&
                ("[ 语音 ]".equals(phoneAdvisoryListEntity.getLastChatInfo())
                        ||
                        "[ 视频 ]".equals(phoneAdvisoryListEntity.getLastChatInfo())
                        ||
                        "[ 图片 ]".equals(phoneAdvisoryListEntity.getLastChatInfo())
                        ||
                        "[ 名片 ]".equals(phoneAdvisoryListEntity.getLastChatInfo())
                        ||
                        "[ 咨询结论 ]".equals(phoneAdvisoryListEntity.getLastChatInfo()))
                ) {
            // The highlight colour applies only when there are unread messages and the summary is
            // exactly one of the five bracketed tags. Plain text, or zero unread, gets the other
            // colour.
            baseViewHolder.setTextColor(R.id.tv_phone_last_chat_info, -3342312);
        } else {
            baseViewHolder.setTextColor(R.id.tv_phone_last_chat_info, -9013642);
        }
        //rlphone、oncall 实时电话
        //reservationCall 预约电话

        switch (phoneAdvisoryListEntity.getCatalogcode()) {
            // rlphone has no break, so it falls through into oncall, and both get the 实时 label,
            // the same badge colour and the talk-time text. For these codes the last-message text
            // is replaced, but the colour chosen above stays on that view.
            case "rlphone":
                baseViewHolder.setText(R.id.tv_phone_service_type, "实时");
            case "oncall":
                baseViewHolder.setText(R.id.tv_phone_service_type, "实时");
                setImageBackground(mContext, baseViewHolder.getView(R.id.tv_phone_service_type), R.color.type_rlphone);
                String talkTime = phoneAdvisoryListEntity.getTalktime();
                // Talk time is shown exactly as received, with no unit conversion.
                baseViewHolder.setText(R.id.tv_phone_last_chat_info, String.format("通话时长：%s", talkTime));
                break;
            case "reservationCall":
                baseViewHolder.setText(R.id.tv_phone_service_type, "预约");
                setImageBackground(mContext, baseViewHolder.getView(R.id.tv_phone_service_type), R.color.type_rlphone);
                String reservationTime = phoneAdvisoryListEntity.getReservationtime();
                baseViewHolder.setText(R.id.tv_phone_last_chat_info, String.format("预约时间：%s", reservationTime));
                break;
            // Any other catalog code hides the badge and keeps the IM summary as the last-message
            // text.
            default:
                baseViewHolder.setGone(R.id.tv_phone_service_type, false);
        }

        // A new listener is set on every bind, so a recycled row reports the entity it currently
        // shows rather than an earlier one.
        baseViewHolder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // GrowingIO click tracking runs before the real handler.
                VdsAgent.onClick(this, v);
                iViewPhoneAdvisory.setListItemClickListener(phoneAdvisoryListEntity);
            }
        });

    }

    /**
     * Recolours an existing GradientDrawable background in place; any other background is replaced
     * with a new one from getTypeDrawable.
     */
    private void setImageBackground(Context context, TextView text_service_type, int type_image) {
        if (text_service_type.getBackground() instanceof GradientDrawable) {
            GradientDrawable myGrad = (GradientDrawable) text_service_type.getBackground();
            myGrad.setColor(context.getResources().getColor(type_image));
        } else {
            text_service_type.setBackgroundDrawable(getTypeDrawable(context, type_image));
        }
    }

    /**
     * Builds a solid rectangle with a corner radius of 2; setCornerRadius takes pixels, so the
     * rounding does not scale with screen density.
     */
    private Drawable getTypeDrawable(Context context, int type_image) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(2);
        gradientDrawable.setColor(context.getResources().getColor(type_image));
        return gradientDrawable;
    }
}
