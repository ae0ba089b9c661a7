/*
 * Fills each case-list row with the record's time, its hospital followed by department, and its
 * question. The row layout is inflated only when no recycled view is given, and the three text
 * views are fetched through the base class's obtainViewFromViewHolder.
 */
package com.peldenia.dt.pages.patient;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.entities.CaseDetailsItemEntity;

import java.util.List;

public class CaseDetailsListAdapter extends AdapterBase<CaseDetailsItemEntity> {

    public CaseDetailsListAdapter(List<CaseDetailsItemEntity> mDataList,
                                  Context context) {
        super(mDataList, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 如果convertView为空，将加载布局赋值给convertView。
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(
                    R.layout.patient_case_details_list_item, parent, false);
        }

        // These views may come from a recycled row, so any field not set below keeps the text of
        // the row it last showed.
        TextView title_time = (TextView) obtainViewFromViewHolder(convertView,
                R.id.case_card_time);
        TextView title_hospital = (TextView) obtainViewFromViewHolder(convertView,
                R.id.case_card_hospital);
        TextView title_information = (TextView) obtainViewFromViewHolder(convertView,
                R.id.case_card_question);
        CaseDetailsItemEntity item = null;
        /**
         * 赋值
         */
        if (null != getItem(position)) {
            item = getItem(position);
        }

        // A null item leaves all three views unchanged.
        if (item != null) {
            title_time.setText(item.getTime());
            // An empty hospital clears the view's previous text.
            if (!TextUtils.isEmpty(item.getHospital())) {
                title_hospital.setText(item.getHospital());
            } else {
                title_hospital.setText("");
            }
            // The department is appended after four spaces. For example, hospital "A" and
            // department "B" show "A    B", and an empty hospital with department "B" shows "
            // B".
            if (!TextUtils.isEmpty(item.getDept())) {
                title_hospital.append("    " + item.getDept());
            }
            title_information.setText("描述：" + item.getQuestion());
        }

        return convertView;
    }

}
