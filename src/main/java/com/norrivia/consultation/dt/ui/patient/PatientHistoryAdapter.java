/*
 * Binds each patient history record into a list row by copying its content, hospital, department
 * and date into four text views.
 */
package com.norrivia.consultation.dt.ui.patient;

import android.support.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norrivia.consulation.entities.PatientHistory;
import com.norrivia.consultation.dt.R;

import java.util.List;

public class PatientHistoryAdapter extends BaseQuickAdapter<PatientHistory, BaseViewHolder> {

    public PatientHistoryAdapter() {
        // Starts with the fixed history row layout and null data; the list is filled later through
        // setNewData.
        super(R.layout.layout_patient_history_item, null);
    }


    /**
     * Allows a different row layout and initial data.
     */
    public PatientHistoryAdapter(@LayoutRes int layoutResId, List<PatientHistory> data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, PatientHistory item) {
        helper.setText(R.id.text_history_content, item.getContent());
        helper.setText(R.id.text_history_hospital, item.getHospital());
        helper.setText(R.id.text_history_department, item.getDepartment());
        helper.setText(R.id.text_date, item.getDate());
    }
}
