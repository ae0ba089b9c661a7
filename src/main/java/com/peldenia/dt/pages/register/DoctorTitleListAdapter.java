/*
 * Renders each title entity as a row showing its name, plus a status view that is visible only
 * when the entity's select flag is set. The activity shows a selection by flipping that flag and
 * refreshing the adapter.
 */
package com.peldenia.dt.pages.register;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.entities.DoctorTitleEntity;

import java.util.List;

/**
 * 职称adapter
 */
public class DoctorTitleListAdapter extends AdapterBase<DoctorTitleEntity> {

    public DoctorTitleListAdapter(List<DoctorTitleEntity> mDataList, Context context) {
        super(mDataList, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; obtainViewFromViewHolder then
        // looks up the name and status views on whichever view is used.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.doctor_title_list_item, parent, false);
        }
        TextView textItem = (TextView) obtainViewFromViewHolder(convertView,
                R.id.desc);
        TextView selectStatusView = (TextView) obtainViewFromViewHolder(convertView,
                R.id.status);
        DoctorTitleEntity item = getItem(position) != null ? getItem(position) : null;
        if (item != null) {
            textItem.setText(item.getName());
        }
        // Visibility is set in both branches because a recycled row can still carry the previous
        // item's state.
        if (item.isSelect()) {
            selectStatusView.setVisibility(View.VISIBLE);
        } else {
            selectStatusView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
