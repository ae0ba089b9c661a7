/*
 * Routes a tap on a home message to the matching consultation screen, using the attached
 * consultation item's service name and, for entrusted consultations, whether the current account
 * hosts it. startOnItemClick picks a handler by service name, and each handler maps the item's
 * numeric status to an activity that is opened with the item's service detail id. The three
 * remaining overrides give the parent fragment fixed values plus the signed-in account id.
 */
package com.norrivia.consultation.dt.ui.message;

import com.norrivia.base.account.AccountHelper;
import com.norrivia.consultation.dt.entities.ConsultationItem;
import com.norrivia.consulation.entities.HomeMessage;
import com.norrivia.consulation.message.BaseMessageFragment;
import com.norrivia.consultation.dt.ui.consultation.FlowPathActivity;
import com.norrivia.consultation.dt.ui.entrust.EntrustRequestActivity;
import com.norrivia.consultation.dt.ui.entrust.InviteConfirmActivity;
import com.norrivia.consultation.dt.ui.entrust.OrganizeDoctorActivity;
import com.norrivia.consultation.dt.ui.entrust.WaitConfirmActivity;
import com.norrivia.consultation.dt.ui.team.ConsultationRequestActivity;

public class MessageFragment extends BaseMessageFragment {


    @Override
    protected void startOnItemClick(HomeMessage msg, int position) {
        if (msg != null) {
            ConsultationItem item = msg.getConsultationItem();
            if (item.getServicename().equals("consultationgroup")) {
                handleMessageByTypeSpecialty(msg, item);
            } else if (item.getServicename().equals("consultationentrust")) {// 会诊委托
                // The account's id is compared with the item's host user id. A match sends the tap
                // to the host flow, and any other account gets the invite flow.
                if(item.getHostuserid().equals(AccountHelper.getInstance().getAccountManager().getAccount().getId())) {
                    handleMessageByTypeConsultationentrust(msg, item);
                }else{
                    handleMessageByTypeConsultationentrustInvite(msg,item);
                }
            } else if (item.getServicename().equals("consultation")) {// 图文咨询
                handleMessageByTypeConsulation(msg, item);
            }
        }
    }

    /**
     * 启动聊天
     *
     * @param consultationItem 会议信息
     * @param chatStatus       状态
     */
    private void startActivityChat(ConsultationItem consultationItem, boolean chatStatus) {
        // Every chat-like status opens the same flow screen, keyed by the service detail id,
        // whatever chatStatus is. A null item opens nothing.
        if (consultationItem != null) {
            startActivity(FlowPathActivity.startIntent(getContext(), consultationItem.getServicedetailid()));
        }
    }


    /**
     * 会诊委托邀请跳转
     *
     * @param msg  消息
     * @param item 会议信息
     */
    private void handleMessageByTypeConsultationentrustInvite(HomeMessage msg, ConsultationItem item) {
        // Invitee mapping: status 1 opens the invite confirmation, 2 opens doctor organisation,
        // and 3 and 4 both open the waiting-confirmation screen. Any other status does nothing.
        if (item.getStatus() == 1) {// 待接受
            startActivity(InviteConfirmActivity.startIntent(getContext(), item.getServicedetailid()));
        } else if (item.getStatus() == 2) {// 已接受待组织
            startActivity(OrganizeDoctorActivity.startIntent
                    (getContext(), String.valueOf(item.getServicedetailid())));
        } else if (item.getStatus() == 3) {// 待确认
            startActivity(WaitConfirmActivity.startIntent(getContext(), String.valueOf(item.getServicedetailid())));
        } else if (item.getStatus() == 4) {// 已完成待评价
            startActivity(WaitConfirmActivity.startIntent(getContext(), String.valueOf(item.getServicedetailid())));
        }
    }

    /**
     * 会诊委托 跳转
     *
     * @param msg  消息
     * @param item 会议信息
     */
    private void handleMessageByTypeConsultationentrust(HomeMessage msg, ConsultationItem item) {
        // Host mapping matches the invite mapping except that status 1 opens the entrust request
        // screen instead of the invite confirmation.
        if (item.getStatus() == 1) {// 待接受
            startActivity(EntrustRequestActivity.startIntent(getContext(), item.getServicedetailid()));
        } else if (item.getStatus() == 2) {// 已接受待组织
            startActivity(OrganizeDoctorActivity.startIntent
                    (getContext(), String.valueOf(item.getServicedetailid())));
        } else if (item.getStatus() == 3) {// 待确认
            startActivity(WaitConfirmActivity.startIntent(getContext(), String.valueOf(item.getServicedetailid())));
        } else if (item.getStatus() == 4) {// 已完成待评价
            startActivity(WaitConfirmActivity.startIntent(getContext(), String.valueOf(item.getServicedetailid())));
        }
    }

    /**
     * 图文咨询 跳转
     *
     * @param msg  消息
     * @param item 会议信息
     */
    private void handleMessageByTypeConsulation(HomeMessage msg, ConsultationItem item) {
        // Only statuses 1 and 4 open the flow screen; statuses such as 2 or 3 do nothing here.
        if (item.getStatus() == 1) {// 进行中
            startActivityChat(msg.getConsultationItem(), true);
        } else if (item.getStatus() == 4) {// 已完成
            startActivityChat(msg.getConsultationItem(), false);
        }
    }

    /**
     * 专科会诊 跳转
     *
     * @param msg  消息
     * @param item 会议信息
     */
    private void handleMessageByTypeSpecialty(HomeMessage msg, ConsultationItem item) {
        // Status 1 opens the request form, while 2 and 4 open the flow screen. This handler
        // re-reads the item from the message instead of using the parameter, so it null-checks
        // that copy.
        if (item.getStatus() == 1) {// 去申请
            ConsultationItem consultationItem = msg.getConsultationItem();
            if (consultationItem != null) {
                startActivity(ConsultationRequestActivity.startIntent
                        (getContext(), consultationItem.getServicedetailid()));
            }
        } else if (item.getStatus() == 2) {// 进行中
            startActivityChat(msg.getConsultationItem(), true);
        } else if (item.getStatus() == 4) {// 已完成
            startActivityChat(msg.getConsultationItem(), false);
        }
    }






    @Override
    protected String getOwnId() {
        // Fetched from the account manager on each call, so it follows whichever account is
        // currently signed in.
        return AccountHelper.getInstance().getAccountManager().getAccount().getId();
    }

    @Override
    protected String getMsgSession() {
        // Fixed session value handed to the parent fragment for every call.
        return "20";
    }

    @Override
    protected int getMsgFromType() {
        // Fixed message source type reported to the parent fragment.
        return 1;
    }
}
