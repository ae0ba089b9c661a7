/*
 * Shows groups as plain text rows and can reorder them. move changes the very list given to the
 * constructor, so the caller's list takes the new order, and then refreshes attached views.
 */
package com.peldenia.dt.widgets.draglistview1;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldenia.dt.entities.GroupItemEntity;

import java.util.List;

/**
 * 分组列表（可拖动排序）。type 为 "1" 患者分组，"2" 医生分组
 */
public class DragListAdapter extends BaseAdapter {

    private final Context context;
    private final List<GroupItemEntity> list;
    private final String type;

    public DragListAdapter(Context context, List<GroupItemEntity> list, String type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /** Moves the group at from to the place of to. */
    public void move(int from, int to) {
        // Equal or out-of-range indexes are ignored, so a drop outside the data changes nothing.
        if (from == to || from < 0 || to < 0 || from >= list.size() || to >= list.size()) {
            return;
        }
        // Removing first shifts later items down, so inserting at to leaves the item exactly at
        // index to: moving 0 to 2 in A,B,C,D gives B,C,A,D.
        list.add(to, list.remove(from));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GroupItemEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 14dp converted to pixels.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        GroupItemEntity item = list.get(position);
        String count = item.getCount();
        // A null or empty count shows only the name; otherwise the count follows in brackets, e.g.
        // "Friends (3)".
        textView.setText(count == null || count.isEmpty() ? item.getGroupname() : item.getGroupname() + " (" + count + ")");
        return textView;
    }
}
