/*
 * Shows the same rows as WaitAdapter, adds a set of highlighted positions, and makes rows ignore
 * taps.
 */
package com.peldenia.dt.new_virus.data_up.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.peldenia.dt.new_virus.bean.HistoryBean;
import com.peldenia.dt.new_virus.result_audit.adapter.WaitAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The checks received in a batch; the row being uploaded is marked. */
public class DataReceiveAdapter extends WaitAdapter {
    /**
     * Row positions are stored rather than sessions, so a mark stays on the same row number if the
     * list changes underneath it.
     */
    private final Set<Integer> marked = new HashSet<>();

    public DataReceiveAdapter(Context context, List<HistoryBean> list) {
        super(context, list);
    }

    public void setIndexData(int index, boolean mark) {
        if (mark) {
            marked.add(index);
        } else {
            marked.remove(index);
        }
        // Redraws the list so the new colour appears straight away.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setBackgroundColor(marked.contains(position) ? Color.parseColor("#DDEBFA") : Color.TRANSPARENT);
        // Clears the listener that WaitAdapter sets on every bind, so tapping a row opens nothing.
        // This must run after super.getView, because that call sets the listener again each time.
        view.setOnClickListener(null);
        return view;
    }
}
