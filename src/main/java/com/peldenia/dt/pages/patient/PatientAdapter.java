/*
 * Abstract list adapter that fixes how rows are produced: getView takes the row's view type,
 * creates a view through onCreateView only when none is offered for reuse, and always binds it
 * through bindView.
 */
package com.peldenia.dt.pages.patient;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class PatientAdapter<T> extends BaseAdapter {

    public abstract List<T> getList();

    @Override
    public abstract int getViewTypeCount();

    @Override
    public abstract int getItemViewType(int position);

    @Override
    public abstract T getItem(int position);

    protected abstract View onCreateView(int position, int type, ViewGroup parent);

    /**
     * Called for every row, new or recycled, so it must reset everything the row displays.
     */
    protected abstract void bindView(int position, View view);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = convertView;
        if (convertView == null) {
            view = onCreateView(position, type, parent);
        }
        bindView(position, view);

        return view;
    }


    public abstract void setAdapterBinder(AdapterBinder<T> binder);

    interface AdapterBinder<T> {
        void onBind(int position, T item, View rootView);
    }
}
