/*
 * Binds the invited doctors to rows that show avatar, name, title and hospital, plus a colored
 * status badge or a host label. The list is owned here but filled by the activity, which clears
 * and refills it through getList before notifying; isHost, set each load, chooses whether non-host
 * rows show their badge.
 */
package com.norrivia.consultation.dt.ui.entrust;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrivia.base.utils.DrawableUtils;
import com.norrivia.consultation.dt.R;
import com.norrivia.consultation.dt.entities.InviteDoctorItem;

import java.util.ArrayList;

/**
 * Description:
 * <p>
 * 团队组建adapter
 */
class OrganizeDoctorAdapter extends RecyclerView.Adapter<OrganizeDoctorViewHolder> {
    private Context context;

    public OrganizeDoctorAdapter(Context context) {
        this.context = context;
    }

    /**
     * Final and exposed by getList, so callers mutate this single instance and must call
     * notifyDataSetChanged themselves.
     */
    private final ArrayList<InviteDoctorItem> list = new ArrayList<>();
    private boolean isHost;

    @Override
    public OrganizeDoctorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrganizeDoctorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_doctor, parent, false));
    }

    @Override
    public void onBindViewHolder(OrganizeDoctorViewHolder holder, int position) {

//0：未响应 1:接受 2:拒绝
        InviteDoctorItem inviteDoctorItem = list.get(position);
        holder.head.loadImageFromURL(inviteDoctorItem.getHeadphoto());
        holder.mName.setText(inviteDoctorItem.getName());
        holder.mTitle.setText(inviteDoctorItem.getTitle());

        holder.mDes.setText(String.format("%s", inviteDoctorItem.getHospname()));
        // Host mode shows badges; status 1 uses the accept colors, 2 the reject colors, and any
        // other value the pending colors, each background built from the matching border and fill
        // colors.
        if (isHost) {
            holder.mInviteStatus.setVisibility(View.VISIBLE);
            if (1 == inviteDoctorItem.getStatus()) {
                holder.mInviteStatus.setText("已接受");
                holder.mInviteStatus.setTextColor(ContextCompat.getColor(context, R.color.invite_doctor_status_accept_text));
                ViewCompat.setBackground(holder.mInviteStatus,
                        DrawableUtils.getShape(context
                                , 2
                                , 0.5f
                                , ContextCompat.getColor(context, R.color.invite_doctor_status_accept_border)
                                , ContextCompat.getColor(context, R.color.invite_doctor_status_accept)));
            } else if (2 == inviteDoctorItem.getStatus()) {
                holder.mInviteStatus.setText("已拒绝");
                holder.mInviteStatus.setTextColor(ContextCompat.getColor(context, R.color.invite_doctor_status_reject_text));
                ViewCompat.setBackground(holder.mInviteStatus,
                        DrawableUtils.getShape(context
                                , 2
                                , 0.5f
                                , ContextCompat.getColor(context, R.color.invite_doctor_status_reject_border)
                                , ContextCompat.getColor(context, R.color.invite_doctor_status_reject)));
            } else {
                holder.mInviteStatus.setText("待处理");
                holder.mInviteStatus.setTextColor(ContextCompat.getColor(context, R.color.invite_doctor_status_invite_text));

                ViewCompat.setBackground(holder.mInviteStatus,
                        DrawableUtils.getShape(context
                                , 2
                                , 0.5f
                                , ContextCompat.getColor(context, R.color.invite_doctor_status_invite_border)
                                , ContextCompat.getColor(context, R.color.invite_doctor_status_invite)));
            }
        } else {
            holder.mInviteStatus.setVisibility(View.GONE);
        }


        // Checked after the badge block, so a host row always hides its badge and shows the host
        // label instead, even in host mode.
        if ("1".equals(inviteDoctorItem.getIshost())) {
            //主治医生
            holder.mHostStatus.setVisibility(View.VISIBLE);
            holder.mInviteStatus.setVisibility(View.GONE);
        } else {
            holder.mHostStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public ArrayList<InviteDoctorItem> getList() {
        return list;
    }

    /**
     * Only recorded; rows already drawn change when the adapter is next rebound.
     */
    public void setHost(boolean host) {
        isHost = host;
    }
}
