/*
 * Fills a grid of ProductTimePlan slots with a time and a phone icon, using the same cell layout
 * as the arrangement grid. A ViewHolder is created once per inflated cell and stored as the cell's
 * tag. It keeps the child views and the layout's original time colours, and recycled cells read it
 * back instead of looking the views up again.
 */
package com.peldenia.dt.pages.userspace;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.entities.ProductTimePlan;

import java.util.List;

public class PhonePlanGridAdapter extends AdapterBase<ProductTimePlan> {

    public PhonePlanGridAdapter(List<ProductTimePlan> mDataList, Context context) {
        super(mDataList, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.userspace_item_arrangement_grid_item, parent, false);
            holder.tvTime = obtainViewFromViewHolder(convertView, R.id.item_arrangement_time);
            // Read right after inflation, before any setTextColor, so it holds the colour the
            // layout defines.
            holder.defaultTimeColors = holder.tvTime.getTextColors();
            holder.ivPhone = obtainViewFromViewHolder(convertView, R.id.item_arrangement_phone);
            convertView.setTag(holder);
        } else {
            // Recycled cells always carry the holder set at inflation, so the cast holds for views
            // this adapter created.
            holder = (ViewHolder) convertView.getTag();
        }
        ProductTimePlan sppeTime = getItem(position) != null ? getItem(position) : null;
        if (sppeTime != null) {
            holder.tvTime.setText(sppeTime.getTime());
            // true shows the solid phone icon. false greys the time and hides the icon. The colour
            // is restored to the layout's original on true, so a reused cell does not keep grey text.
            if (sppeTime.isStatus()) {
                holder.tvTime.setTextColor(holder.defaultTimeColors);
                holder.ivPhone.setImageResource(R.drawable.phone_ask_phone_solid);
                // Visibility is set in both branches because a recycled cell may still hide the
                // icon from an unavailable slot.
                holder.ivPhone.setVisibility(View.VISIBLE);
            } else {
                holder.tvTime.setTextColor(Color.GRAY);
                holder.ivPhone.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Per-cell references resolved once at inflation. defaultTimeColors is what an available slot
     * restores.
     */
    class ViewHolder {
        public TextView tvTime;
        public ImageView ivPhone;
        public ColorStateList defaultTimeColors;
    }
}
