/*
 * Binds patient ratings to list rows. Each row shows a name, a star rating, the comment text and a
 * formatted date. The constructor flag chooses between a shortened full name and a masked one, and
 * the rest of the binding is the same for both.
 */
package com.peldenia.dt.pages.userspace;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.entities.PatientValuationListEntity;
import com.peldenia.dt.utils.DateUtil;
import com.peldenia.dt.utils.StringUtil;

import java.util.List;

public class PatientValuationListAdapter extends AdapterBase<PatientValuationListEntity> {
    // true: show the (shortened) full patient name, false: show only the first character masked
    private boolean isShowUserFullName;

    public PatientValuationListAdapter(List<PatientValuationListEntity> mDataList, Context context, boolean isShowUserFullName) {
        super(mDataList, context);
        this.isShowUserFullName = isShowUserFullName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.doctor_clinic_pinglun_fragment_list_item, parent, false);
        }
        TextView patientNameView = obtainViewFromViewHolder(convertView, R.id.patient_name);
        RatingBar textRating = obtainViewFromViewHolder(convertView, R.id.doctorPLRating);
        TextView descView = obtainViewFromViewHolder(convertView, R.id.desc);
        TextView commentDateView = obtainViewFromViewHolder(convertView, R.id.date);

        // Both branches of the conditional yield getItem(position), so item is null only when
        // getItem returns null.
        PatientValuationListEntity item = getItem(position) != null ? getItem(position) : null;
        if (item != null) {
            if (StringUtil.isNotBlank(item.getPatient())) {
                if (isShowUserFullName) {
                    String name = item.getPatient();
                    // Names of up to five characters are shown whole. Longer ones keep five
                    // characters plus "...", so "ABCDEFG" becomes "ABCDE...".
                    if (name.length() < 6) {
                        patientNameView.setText(name);
                    } else {
                        patientNameView.setText(name.substring(0, 5) + "...");
                    }
                } else {
                    // Keeps only the first character, so "ABC" becomes "A**". The substring relies
                    // on the name being non-empty after the isNotBlank check.
                    String nickName = item.getPatient().substring(0, 1) + "**";
                    patientNameView.setText(nickName);
                }
            } else {
                patientNameView.setText("");
            }
            // The score must be a numeric string. Float.parseFloat throws NullPointerException on
            // null and NumberFormatException on text such as "n/a".
            textRating.setRating(Float.parseFloat(item.getScore()));
            if (item.getContent() != null) {
                descView.setText(item.getContent());
            } else {
                // The placeholder appears only for a null comment. An empty string is shown as
                // empty.
                descView.setText("无评价");
            }
            // A null or empty date shows an empty date.
            if (item.getDate() != null && !"".equals(item.getDate())) {
                // DateUtil.getYYYYMMDD reformats the stored date string for display.
                commentDateView.setText(DateUtil.getYYYYMMDD(item.getDate()));
            } else {
                commentDateView.setText("");
            }
        }
        return convertView;
    }
}
