package com.peldenia.dt.pages.home.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.imkit.IMKitUtils;
import com.torbevio.im.IMMessageManager;
import com.torbevio.im.entity.MessageEntity;
import com.torbevio.im.entity.SessionEntity;
import com.torbevio.im.utils.GsonUtil;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.visit.PatientMessageItemEntity;
import com.peldenia.dt.widgets.BadgeView;
import com.peldenia.dt.widgets.CustomImageView;
import com.peldenia.utils.DateUtils;

import dt.peldenia.com.basemodule.util.PrefUtils;

import java.util.Map;

/**
 * One row in the home list of patient conversations. It binds a PatientMessageItemEntity and shows
 * a small dot badge on the avatar while the item counts as unread.
 */
public class PatientConsultHolder extends RecyclerView.ViewHolder {

    private TextView tvName;
    private TextView tvDesc;
    private TextView tvTime;
    private TextView tvMsg;
    private TextView tvType;
    private CustomImageView avatar;
    private OnItemClickListener onItemClickListener;
    private BadgeView badgeView;

    public PatientConsultHolder(View itemView, OnItemClickListener onItemClickListener) {
        super(itemView);
        avatar = (CustomImageView) itemView.findViewById(R.id.iv_avatar);
        tvName = (TextView) itemView.findViewById(R.id.tv_name);
        tvDesc = (TextView) itemView.findViewById(R.id.tv_watch_num);
        tvType = (TextView) itemView.findViewById(R.id.tv_type);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        tvMsg = (TextView) itemView.findViewById(R.id.tv_msg);
        this.onItemClickListener = onItemClickListener;
        // The badge is attached to the avatar once, here. Binding only shows or hides it, so a
        // recycled row never gets a second badge.
        badgeView = new BadgeView(itemView.getContext(), avatar);
        badgeView.setBackgroundResource(R.drawable.badge_bg);
        badgeView.setWidthHeight(8, 8);
        badgeView.setBadgePosition(2);
        badgeView.setBadgeMargin(0, 0);
        badgeView.setTypeface(null, Typeface.NORMAL);
    }

    /**
     * A null entity resets every view and removes the click listener, so a recycled row keeps no
     * text, badge or click target from its previous item.
     */
    public void onBindView(PatientMessageItemEntity entity) {
        if (entity == null) {
            itemView.setOnClickListener(null);
            avatar.loadImageFromURL("", R.drawable.icon_photo_defualt);
            tvName.setText("");
            tvDesc.setText("");
            tvType.setText("");
            tvTime.setText("");
            tvMsg.setText("");
            badgeView.hide();
        } else {
            String time = "";
            String desc = "";
            // A sort tag of 0 leaves the time empty instead of formatting the epoch.
            if (entity.getSorttag() != 0L) {
                time = DateUtils.formatTime(entity.getSorttag());
            }
            desc = formatDesc(entity.getPatientsex(), entity.getPatientage());
            avatar.loadImageFromURL(entity.getPatientphoto(), R.drawable.default_user_portrait);
            tvName.setText(formatName(entity.getPatientname()));
            tvDesc.setText(desc);
            tvTime.setText(time);
            setType(tvType, entity.getCatalogcode());
            tvMsg.setText(getMessage(entity));
            // A new listener is created on each bind and holds this entity, so a click always
            // reports the item now shown.
            itemView.setOnClickListener(new OnItemActionListener(entity, onItemClickListener));

            // The badge is set both ways because rows are reused between items.
            boolean unread = isMessageUnread(itemView.getContext(), entity);
            if (unread) {
                badgeView.show();
            } else {
                badgeView.hide();
            }
        }
    }

    /**
     * Builds the sex and age suffix. For example, "男" and "30" give "(男 30岁)", sex alone gives "(男
     * )" with a trailing space, age alone gives "(30岁)", and both empty give "".
     */
    private String formatDesc(String sex, String age) {
        String result = "";
        if (TextUtils.isEmpty(sex) && TextUtils.isEmpty(age)) {
            return result;
        } else {
            result += "(";
            result += TextUtils.isEmpty(sex) ? "" : sex + " ";
            result += TextUtils.isEmpty(age) ? "" : age + "岁";
            result += ")";
            return result;
        }
    }

    /**
     * The unread rule depends on the catalog code. A null code, "video" and unknown codes fall
     * back to the unread count.
     */
    private boolean isMessageUnread(Context context, PatientMessageItemEntity entity) {
        if (entity == null) {
            return false;
        }
        String code = entity.getCatalogcode();
        if (code == null) {
            return entity.getUnreadNumber() > 0;
        }
        switch (code) {
            case "specialty":
            case "guidance":
            case "freeservice":
            case "teamservice":
            case "sogou":
            case "onlineclinic":
            case "followup":
            case "followupnopackage":
                return entity.getUnreadNumber() > 0;
            // Consultation items also count as unread while status is "1", even when the unread
            // count is zero.
            case "consultation":
            case "consultationgroup":
            case "consultationentrust":
                return "1".equals(entity.getStatus()) || entity.getUnreadNumber() > 0;
            // Phone items ignore the unread count. The preference key is "hide_msg_" followed by
            // service detail id and patient id, joined with no separator.
            case "rlphone":
            case "oncall":
            case "reservationCall":
                // phone items stay marked until hidden for this service and patient
                return !PrefUtils.getBoolean(context, "hide_msg_" + entity.getServicedetailid() + entity.getPatientid(), false);
            case "video":
            default:
                return entity.getUnreadNumber() > 0;

        }
    }

    /**
     * Names longer than four characters keep the first four and get "...", so a six-character name
     * shows four characters plus "...". Null or empty names are returned unchanged.
     */
    private String formatName(String name) {
        if (!TextUtils.isEmpty(name) && name.length() > 4) {
            return name.subSequence(0, 4) + "...";
        }
        return name;
    }

    /**
     * Picks the preview line for each catalog code. A null entity or a null code gives "".
     */
    private String getMessage(PatientMessageItemEntity entity) {
        String msg = "";
        if (entity != null && entity.getCatalogcode() != null) {
            String catalogcode = entity.getCatalogcode();
            switch (catalogcode) {
                case "specialty":
                case "guidance":
                case "freeservice":
                case "teamservice":
                case "sogou":
                case "onlineclinic":
                    msg = entity.getLastChatInfo();
                    // When the preview is the image placeholder, the last message in session
                    // "agentid&servicedetailid" is inspected. A payload whose "ro" value is
                    // "recipe" shows the prescription notice instead.
                    if(msg.equals("[ 图片 ]")){
                        String sessionId = entity.getAgentid() + "&" + entity.getServicedetailid();
                        SessionEntity session = IMMessageManager.getInstance().obtainSessionMessage(sessionId);
                        MessageEntity lastMsg = session.getMessage();
                        if(lastMsg.getPayLoad() != null){
                            Map object = GsonUtil.jsonToMap(lastMsg.getPayLoad());
                            if((object != null && object.get("ro") != null) && object.get("ro").toString().equals("recipe")){
                                msg = "处方已开出,请点击查看";
                            }
                        }
                    }
                    return msg;
                case "followup":
                case "followupnopackage":
                    return entity.getLastChatInfo();
                case "consultation":
                case "consultationgroup":
                case "consultationentrust":
                    // Consultations read the group session. The preview is "sender:overview", and
                    // a message type starting with "503" has its overview passed through
                    // getSplitMessage2 first. With no last message, the entity's prompt is shown.
                    SessionEntity session = IMMessageManager.getInstance().obtainSessionMessage(IMKitUtils.getSessionId(entity.getGroupid()), true);
                    MessageEntity lastMsg = session.getMessage();
                    if(lastMsg != null){
                        String msgType = lastMsg.getMsgType();
                        // String.valueOf turns a null type into "null", so startsWith cannot throw
                        // here.
                        if(String.valueOf(msgType).startsWith("503")){
                            return String.format("%s:%s", session.getLastSendUserName(), IMKitUtils.getSplitMessage2(String.valueOf(session.getLastMessageOverview())));
                        }else{
                            return String.format("%s:%s", session.getLastSendUserName(), session.getLastMessageOverview());
                        }
                    }else{
                        return entity.getPrompt();
                    }
                case "rlphone":
                case "oncall":
                    return String.format("通话时长：%s", entity.getTalktime());
                case "reservationCall":
                    return String.format("预约时间：%s", entity.getReservationtime());
                case "video":
                default:
                    return "";
            }
        }
        msg = "";
        return msg;
    }

    /**
     * Maps a catalog code to its type label. The code groups mirror those in isMessageUnread and
     * getMessage. An empty or unknown code hides the label.
     */
    private void setType(TextView tvType, String catalogcode) {

        if (tvType != null) {
            if(TextUtils.isEmpty(catalogcode)){
                tvType.setText("");
                tvType.setVisibility(View.GONE);
            }else{
                String name;
                switch (catalogcode) {
                    case "specialty":
                    case "guidance":
                        name = "图文";
                        break;
                    case "freeservice":
                    case "sogou":
                        name = "义诊";
                        break;
                    case "teamservice":

                        name = "团队";
                        break;
                    case "onlineclinic":
                        name = "在线门诊";
                        break;
                    case "followup":
                        name = "随访";
                        break;
                    case "followupnopackage":
                        name = "回访";
                        break;
                    case "consultation":
                    case "consultationgroup":
                    case "consultationentrust":
                        name = "会诊";
                        break;
                    case "rlphone":
                    case "oncall":
                    case "reservationCall":
                        name = "电话";
                        break;
                    case "video":
                        name = "视频";
                        break;
                    default:
                        name = "";
                }
                tvType.setText(name);
                tvType.setVisibility(TextUtils.isEmpty(name) ? View.GONE: View.VISIBLE);
            }

        }
    }


    public interface OnItemClickListener {
        void onItemClick(PatientMessageItemEntity entity);
    }

    private class OnItemActionListener implements View.OnClickListener {
        private PatientMessageItemEntity entity;
        private OnItemClickListener onItemClickListener;

        public OnItemActionListener(PatientMessageItemEntity entity, OnItemClickListener onItemClickListener) {
            this.entity = entity;
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            // The GrowingIO tracking hook runs before the callback, and it runs even when no
            // listener is set.
            VdsAgent.onClick(this, v);
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(entity);
            }
        }
    }

}
