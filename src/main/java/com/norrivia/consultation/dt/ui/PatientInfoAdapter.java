/*
 * Adapts the shared patient history list for the info screen with a header row at position 0 and
 * an optional footer. It decides which rows show the connector image and reports row inserts and
 * removals when the activity toggles the list's expand state. The data is always cast to
 * WrappedList, so setNewData must be given one before setExpand or isExpand is called.
 */
package com.norrivia.consultation.dt.ui;

import com.chad.library.adapter.base.BaseViewHolder;
import com.norrivia.consulation.entities.PatientHistory;
import com.norrivia.consultation.dt.R;
import com.norrivia.consultation.dt.ui.patient.PatientHistoryAdapter;

public class PatientInfoAdapter extends PatientHistoryAdapter {

    public PatientInfoAdapter() {
        super(R.layout.layout_patient_info_history_item, null);
    }

    @Override
    protected void convert(BaseViewHolder holder, PatientHistory patientHistory) {
        super.convert(holder, patientHistory);
        // the last history item hides the connector image
        if (getFooterLayoutCount() > 0) {
            // With a footer, the item count includes header and footer, so the last record is at
            // count − 2. For example, header + 3 records + footer gives count 5, and position 3
            // hides the image while positions 1 and 2 show it.
            if (holder.getAdapterPosition() == (getItemCount() - 2) && getItemCount() > 2) {
                holder.setGone(R.id.imageView, false);
            } else
                holder.setGone(R.id.imageView, holder.getAdapterPosition() != getItemCount() - 1);
        }else
            holder.setGone(R.id.imageView, holder.getAdapterPosition() != getItemCount() - 1);
    }

    /**
     * Rows start at adapter position 3 because the header and the first two records take positions
     * 0 to 2. With 5 records, expanding inserts 3 rows. Row 2 is refreshed so its connector image
     * is recomputed.
     */
    public void setExpand(boolean expand) {
        WrappedList<PatientHistory> data = (WrappedList<PatientHistory>) getData();
        int dataSize = data.getDelegate().size();
        if (dataSize > 2) {
            data.setExpand(expand);
            if (expand) {
                notifyItemRangeInserted(3, dataSize - 2);
                notifyItemChanged(2);
            } else {
                notifyItemRangeRemoved(3, dataSize - 2);
                notifyItemChanged(2);
            }
        }
    }

    public boolean isExpand() {
        return ((WrappedList<PatientHistory>) getData()).isExpand();
    }
}
