/*
 * Shows one hospital name in a list row and forwards taps on the row to the given listener with
 * the item last bound to it.
 */
package com.peldenia.dt.pages.register;

import android.view.View;
import android.widget.TextView;

import com.peldenia.dt.R;
import com.peldenia.dt.entities.CityItemEntity;

import dt.peldenia.com.basemodule.view.recycler.BaseViewHolder;

/**
 * 医院列表布局
 */
class HospitalViewHolder extends BaseViewHolder<CityItemEntity> {

    private TextView text_content;
    private CityItemEntity itemEntity;

    public HospitalViewHolder(View itemView, final HospitalListAdapter.OnHospitalClickListener onHospitalClickListener) {
        super(itemView);
        text_content = (TextView) itemView.findViewById(R.id.text_content);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row tapped before its first bind has no item, so the tap is ignored.
                if (itemEntity != null) {
                    onHospitalClickListener.onClick(itemEntity);
                }
            }
        });
    }

    @Override
    public void onBind(CityItemEntity cityItemEntity, int position) {
        super.onBind(cityItemEntity, position);
        // Stored on each bind because holders are reused for other rows; the click handler reads
        // the latest item.
        itemEntity = cityItemEntity;
        text_content.setText(cityItemEntity.getName());
    }

}
