/*
 * Binds doctors to checkable rows and keeps the picks in a map keyed by doctor id, capped at two,
 * telling the listener whenever a pick is added or removed. A second map, keyed the same way,
 * holds doctors who already have an invitation; their rows show a status badge and can be
 * re-picked only when the status is 2. Callers seed both maps through the add methods before
 * binding and read the selection back through the getters.
 */
package com.norrivia.consultation.dt.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import dt.peldenia.com.basemodule.util.ToastUtils;
import com.norrivia.base.utils.DrawableUtils;
import com.norrivia.consulation.entities.Doctor;
import com.norrivia.consultation.dt.R;
import com.norrivia.consultation.dt.entities.InviteDoctorItem;
import com.norrivia.view.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DoctorListAdapter<T extends Doctor> extends BaseQuickAdapter<T, BaseViewHolder> {

    /**
     * Insertion-ordered, so getSelectDoctors returns picks in the order they were made.
     */
    private LinkedHashMap<String, Doctor> selectDoctorMap = new LinkedHashMap<>();

    private LinkedHashMap<String, InviteDoctorItem> selectInviteDoctorMap = new LinkedHashMap<>();

    private OnCheckedChangeListener onCheckedChangeListener;

    public DoctorListAdapter(OnCheckedChangeListener onCheckedChangeListener) {
        // Starts with null data; rows come from later data calls on the base adapter.
        super(R.layout.layout_doctor_item, null);
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    protected void convert(BaseViewHolder holder, Doctor item) {
        holder.setText(R.id.text_name, item.getName());
        holder.setText(R.id.text_degree, item.getTitle());
        holder.setText(R.id.text_hospital, item.getHospname());
        holder.setText(R.id.text_description, String.format("擅长:%s", item.getGoodat()));
        AsyncImageView icon = holder.getView(R.id.image_icon);
        icon.loadImageFromURL(item.getHeadphoto(), R.drawable.ic_def_avatar);
        TextView invite_status = holder.getView(R.id.invite_status);
        CheckBox checkBox = holder.getView(R.id.checkbox);
        // Cleared before setChecked below, so a recycled row's setChecked cannot fire the listener
        // of the doctor it showed before.
        checkBox.setOnCheckedChangeListener(null);

        if(selectInviteDoctorMap.containsKey(item.getDoctorid()) ){
            InviteDoctorItem inviteDoctorItem = selectInviteDoctorMap.get(item.getDoctorid());
            invite_status.setVisibility(View.VISIBLE);
            setInviteStatus(mContext,invite_status,inviteDoctorItem.getStatus());
            // only a doctor who rejected the invitation can be selected again
            if(2 ==inviteDoctorItem.getStatus() ){
                checkBox.setClickable(true);
                checkBox.setEnabled(true);
            }else{
                checkBox.setClickable(false);
                checkBox.setEnabled(false);
            }
        }else{
            invite_status.setVisibility(View.INVISIBLE);
            checkBox.setClickable(true);
            checkBox.setEnabled(true);
        }

        // The check state comes only from selectDoctorMap, so a disabled row still shows as
        // checked if it was seeded through addSelectDoctor.
        if (selectDoctorMap.containsKey(item.getDoctorid())) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        checkBox.setOnCheckedChangeListener(new OnDoctorCheckedChangeListener(item));

    }



    /**
     * Status 1 and status 2 each get their own label, text color and bordered shape, and any other
     * value gets a third style.
     */
    private void setInviteStatus(Context context,TextView mInviteStatus,int status) {

        if (1 == status) {
            mInviteStatus.setText("已接受");
            mInviteStatus.setTextColor(ContextCompat.getColor(context, R.color.invite_doctor_status_accept_text));
            ViewCompat.setBackground(mInviteStatus, DrawableUtils.getShape(context, 16, 0.5f, ContextCompat.getColor(context, R.color.invite_doctor_status_accept_border), ContextCompat.getColor(context, R.color.invite_doctor_status_accept)));
        }else if (2 == status) {
            mInviteStatus.setText("已拒绝");
            mInviteStatus.setTextColor(ContextCompat.getColor(context, R.color.invite_doctor_status_reject_text));
            ViewCompat.setBackground(mInviteStatus, DrawableUtils.getShape(context, 16, 0.5f, ContextCompat.getColor(context, R.color.invite_doctor_status_reject_border), ContextCompat.getColor(context, R.color.invite_doctor_status_reject)));
        } else {
            mInviteStatus.setText("待处理");
            mInviteStatus.setTextColor(ContextCompat.getColor(context, R.color.invite_doctor_status_invite_text));
            ViewCompat.setBackground(mInviteStatus, DrawableUtils.getShape(context, 16, 0.5f, ContextCompat.getColor(context, R.color.invite_doctor_status_invite_border), ContextCompat.getColor(context, R.color.invite_doctor_status_invite)));
        }
    }

    /**
     * Returns a new list, so changing it does not change the selection. The two map getters below
     * return the live maps.
     */
    public ArrayList<Doctor> getSelectDoctors() {
        ArrayList<Doctor> result = new ArrayList<Doctor>();
        result.addAll(selectDoctorMap.values());
        return result;
    }

    /**
     * 添加选中的医生
     *
     * @param data
     */
    public void addSelectDoctor(ArrayList<Doctor> data) {
        // A repeated doctor id overwrites the earlier entry, so the map holds one entry per id.
        for (Doctor doctor : data) {
            selectDoctorMap.put(doctor.getDoctorid(), doctor);
        }
    }

    /**
     * 添加选中的邀请医生
     *
     * @param data
     */
    public void addSelectInviteDoctor(ArrayList<InviteDoctorItem> data) {
        for (InviteDoctorItem inviteDoctorItem : data) {
            // The id is turned into a String to match the String keys that convert looks up with
            // Doctor.getDoctorid.
            selectInviteDoctorMap.put(""+inviteDoctorItem.getDoctorid(), inviteDoctorItem);
        }
    }

    public LinkedHashMap<String, InviteDoctorItem> getSelectInviteDoctorMap() {
        return selectInviteDoctorMap;
    }

    public LinkedHashMap<String, Doctor> getSelectDoctorMap() {
        return selectDoctorMap;
    }

    private class OnDoctorCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        Doctor doctor;

        public OnDoctorCheckedChangeListener(Doctor doctor) {
            this.doctor = doctor;
        }

        @Override
        @Instrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            VdsAgent.onCheckedChanged(this, buttonView, isChecked);
            // With two doctors already picked, checking a third is undone. toggle() calls this
            // listener again with isChecked false; that id is not in the map, so remove returns
            // null, state stays false and no callback fires.
            if (selectDoctorMap.size() >= 2 && isChecked && !selectDoctorMap.containsKey(doctor.getDoctorid())) {
                ToastUtils.makeText(mContext, "已超过限定人数");
                buttonView.toggle();
            } else {
                boolean state = false;
                if (isChecked) {
                    state = true;
                    selectDoctorMap.put(doctor.getDoctorid(), doctor);
                } else {
                    // Unchecking only counts as a change if the doctor was actually in the map.
                    state = selectDoctorMap.remove(doctor.getDoctorid()) != null;
                }
                if(onCheckedChangeListener != null){
                    if(state){
                        onCheckedChangeListener.onCheckedChanged();
                    }
                }
            }

        }
    }

    public interface OnCheckedChangeListener {
        public void onCheckedChanged();
    }
}
