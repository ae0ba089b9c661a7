/*
 * Static helper with the same effect as AdapterBase.obtainViewFromViewHolder. It caches
 * findViewById results in a SparseArray stored as the row tag under R.id.adapter_view_holder, so
 * both helpers share a row's cache.
 */
package com.peldenia.dt.base;

import android.util.SparseArray;
import android.view.View;

import com.peldenia.dt.R;

/**
 * 列表行内子 View 的缓存：首次查找后存在行上
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag(R.id.adapter_view_holder);
        if (holder == null) {
            holder = new SparseArray<>();
            convertView.setTag(R.id.adapter_view_holder, holder);
        }
        View view = holder.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            holder.put(id, view);
        }
        return (T) view;
    }
}
