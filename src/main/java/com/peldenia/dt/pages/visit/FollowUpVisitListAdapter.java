/*
 * RecyclerView adapter that binds follow-up records to rows showing avatar, patient name, step
 * name, follow-up name, an exception label and the step date. Tapping a row opens
 * FollowUpWebActivity for a result, passing the record's URL and identifiers, with the request
 * code given to the constructor, so the hosting activity receives the result in onActivityResult.
 * changeDataAndRefresh swaps in a new list and rebinds every row.
 */
package com.peldenia.dt.pages.visit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldenia.dt.R;
import com.peldenia.dt.entities.visit.FollowUpListEntity;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;

import java.util.List;

/**
 * 随访首页 列表 适配器
 */
public class FollowUpVisitListAdapter extends RecyclerView.Adapter<FollowUpVisitListAdapter.FollowUpVisitHolder> {

    private List<FollowUpListEntity> followUpList;
    private Activity context;
    /**
     * Request code handed to startActivityForResult, so the host can tell this screen's result
     * apart from others.
     */
    private int REQ_RESULT_CODE;

    public FollowUpVisitListAdapter(Activity context, List<FollowUpListEntity> followUpList, int REQ_RESULT_CODE) {
        this.followUpList = followUpList;
        this.context = context;
        this.REQ_RESULT_CODE = REQ_RESULT_CODE;
    }


    /**
     * Keeps the caller's list reference rather than a copy; the list must be non-null because
     * getItemCount calls size on it.
     */
    public void changeDataAndRefresh(List<FollowUpListEntity> followUpList) {
        this.followUpList = followUpList;
        notifyDataSetChanged();
    }
    @Override
    public FollowUpVisitHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FollowUpVisitHolder(LayoutInflater.from(context).inflate(R.layout.visit_follow_up_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FollowUpVisitHolder holder, int position) {
        final FollowUpListEntity followUpListEntity = followUpList.get(position);
        // A null entry is skipped and its holder is not rebound.
        if (followUpListEntity != null) {
            holder.headPhoto.loadImageFromURL(followUpListEntity.getHeadphoto(), R.drawable.ic_default_chat_head);
            holder.patientName.setText(followUpListEntity.getPatientname());
            holder.stepName.setText(followUpListEntity.getStepname());
            holder.followUpName.setText(followUpListEntity.getFollowupname());
            // Any value other than "0", including null, shows the label; both branches set
            // visibility and text because holders are reused across positions.
            if(!"0".equals(followUpListEntity.getIsexception())){
                holder.isException.setVisibility(View.VISIBLE);
                holder.isException.setText("异常");
            }else{
                holder.isException.setVisibility(View.GONE);
                holder.isException.setText("");
            }
            // The "完成于" prefix is added only when status is "2" and a date exists; with status "1"
            // the raw date is shown alone, and an empty date is shown as is.
            if (!TextUtils.isEmpty(followUpListEntity.getStepdate()) && "2".equals(followUpListEntity.getStatus())) {
                holder.stepDate.setText("完成于" + followUpListEntity.getStepdate());
            } else {
                holder.stepDate.setText(followUpListEntity.getStepdate());
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // arg_followup_id and arg_rid both carry the record's rid, while has_service
                    // and activity_from are fixed at "0" and "1" for every row opened from this
                    // list.
                    Bundle argBundle = new Bundle();
                    argBundle.putString("arg_agent_id", followUpListEntity.getAgentid());
                    argBundle.putString("arg_followup_id", followUpListEntity.getRid());
                    argBundle.putString("arg_avatar", followUpListEntity.getHeadphoto());
                    argBundle.putString("arg_patient_id", followUpListEntity.getPatientid());
                    argBundle.putString("arg_name", followUpListEntity.getPatientname());
                    argBundle.putString("has_service", "0");
                    argBundle.putString("arg_rid", followUpListEntity.getRid());
                    argBundle.putString("activity_from", "1");

                    Intent intent = new Intent(context, FollowUpWebActivity.class);
                    intent.putExtra("URL", followUpListEntity.getUrl());
                    intent.putExtras(argBundle);
                    // Works because context is an Activity; the result returns to that activity
                    // under REQ_RESULT_CODE.
                    context.startActivityForResult(intent, REQ_RESULT_CODE);

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return followUpList.size();
    }

    /**
     * Looks up each row's views once when the holder is created, so binding only sets values.
     */
    class FollowUpVisitHolder extends RecyclerView.ViewHolder {
        AsyncCircleImageView headPhoto;
        TextView patientName;
        TextView isException;
        TextView stepDate;
        TextView followUpName;
        TextView stepName;
        View itemView;
        public FollowUpVisitHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            headPhoto = (AsyncCircleImageView) itemView.findViewById(R.id.head_photo);
            patientName = (TextView) itemView.findViewById(R.id.patient_name);
            isException = (TextView) itemView.findViewById(R.id.is_exception);
            stepDate = (TextView) itemView.findViewById(R.id.step_date);
            followUpName = (TextView) itemView.findViewById(R.id.follow_up_name);
            stepName = (TextView) itemView.findViewById(R.id.step_name);
        }
    }
}
