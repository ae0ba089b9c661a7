/*
 * Base list adapter that owns the data list and answers count, item and id from it, leaving
 * getView to subclasses. obtainViewFromViewHolder keeps a per-row cache of child views in the
 * row's tag under R.id.adapter_view_holder. ViewHolder.get uses the same key, so both helpers
 * share one cache per row.
 */
package com.peldenia.dt.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.peldenia.dt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据列表（null 时为空列表），子类只写 getView；obtainViewFromViewHolder 缓存行内的子 View
 */
public abstract class AdapterBase<T> extends BaseAdapter {
    protected Context mContext;
    private List<T> mDataList;

    public AdapterBase(List<T> dataList, Context context) {
        this.mDataList = dataList == null ? new ArrayList<T>() : dataList;
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getDataList() {
        return mDataList;
    }

    /** 换成新的数据列表，调用者随后 notifyDataSetChanged */
    public void setDataList(List<T> dataList) {
        // Unlike the constructor, this stores null as is; getCount then reports 0.
        this.mDataList = dataList;
    }

    public LayoutInflater getLayoutInflater() {
        // Builds the inflater from mContext on each call.
        return LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay stable across data changes.
        return position;
    }

    /** 行内 id 为 id 的子 View，首次查找后存在行上 */
    @SuppressWarnings("unchecked")
    public <V extends View> V obtainViewFromViewHolder(View convertView, int id) {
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
        return (V) view;
    }
}
