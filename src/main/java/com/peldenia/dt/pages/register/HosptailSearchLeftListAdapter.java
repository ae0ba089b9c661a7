/*
 * Shows hospital names in the left list of the hospital search, one row per entry of the list it
 * was given.
 */
package com.peldenia.dt.pages.register;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldenia.dt.R;
import com.peldenia.dt.entities.HosptailListEntity;

import java.util.List;

/**
 * 医院搜索左侧的医院列表
 */
public class HosptailSearchLeftListAdapter extends BaseAdapter {
    /**
     * Held as passed in, so the caller's later changes show after notifyDataSetChanged; it must
     * not be null, since getCount reads its size.
     */
    private final List<HosptailListEntity> list;
    private final LayoutInflater inflater;

    public HosptailSearchLeftListAdapter(List<HosptailListEntity> list, Context context) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids move when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row layout is inflated only when there is none to recycle; the name is set on
            // every call.
            convertView = inflater.inflate(R.layout.hospital_search_left_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.hospital_name)).setText(list.get(position).getHospitalName());
        return convertView;
    }
}
