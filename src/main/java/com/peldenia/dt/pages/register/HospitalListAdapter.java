/*
 * Recycler adapter for hospital search results. Each row's view holder is inflated from
 * layout_item_hospital and given the listener passed in at construction, which the search screen
 * uses to return the tapped hospital.
 */
package com.peldenia.dt.pages.register;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.peldenia.dt.R;
import com.peldenia.dt.entities.CityItemEntity;

import dt.peldenia.com.basemodule.view.recycler.BaseAdapter;
import dt.peldenia.com.basemodule.view.recycler.BaseViewHolder;

public class HospitalListAdapter extends BaseAdapter<CityItemEntity> {


    private OnHospitalClickListener onHospitalClickListener;

    public HospitalListAdapter(OnHospitalClickListener onHospitalClickListener) {
        this.onHospitalClickListener = onHospitalClickListener;
    }

    @Override
    public BaseViewHolder<CityItemEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HospitalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_hospital, parent, false),onHospitalClickListener);
    }


    /**
     * Callback that receives the tapped hospital's entity. It is package-private, so only code in
     * this package can implement it.
     */
    interface OnHospitalClickListener {
        void onClick(CityItemEntity item);
    }
}
