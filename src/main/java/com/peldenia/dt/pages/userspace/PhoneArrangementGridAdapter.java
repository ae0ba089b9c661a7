/*
 * Fills a grid of schedule slots. Each cell shows a time and, for a booked slot, a phone or video
 * icon chosen by the type given at construction. On the first bind the cell's layout defaults are
 * captured in view tags: the time's text colours, and each image's drawable and visibility. Every
 * later bind restores these before applying the slot's own state. Slots without an id or without a
 * status therefore show only the time in default styling.
 */
package com.peldenia.dt.pages.userspace;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.entities.ServicProductScheduleEntity;

import java.util.List;

public class PhoneArrangementGridAdapter extends AdapterBase<ServicProductScheduleEntity.Value> {

    /**
     * "video" selects the video icon; any other value selects the phone icon. A null type throws
     * when a slot with an id is bound.
     */
    private String type;

    public PhoneArrangementGridAdapter(List<ServicProductScheduleEntity.Value> mDataList, Context context, String type) {
        super(mDataList, context);
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = getLayoutInflater().inflate(R.layout.userspace_item_arrangement_grid_item, parent, false);
        TextView text = obtainViewFromViewHolder(convertView,R.id.item_arrangement_time);
        ImageView phoneImage = obtainViewFromViewHolder(convertView,R.id.item_arrangement_phone );
        ImageView vedioImage = obtainViewFromViewHolder(convertView,R.id.item_arrangement_vedio);
        // Captured only when no tag exists, which is the first bind of a freshly inflated cell,
        // before any colour change. So the stored value is the layout's colour.
        if (text.getTag(R.id.item_arrangement_time) == null)
            text.setTag(R.id.item_arrangement_time, text.getTextColors());
        text.setTextColor((ColorStateList) text.getTag(R.id.item_arrangement_time));
        restoreImageDefaults(phoneImage);
        restoreImageDefaults(vedioImage);
        ServicProductScheduleEntity.Value item = getItem(position) != null ? getItem(position) : null;
        if (item!=null){
            text.setText(item.getTime());
            // A null id skips all icon logic, leaving the time in the restored defaults.
            if (item.getId()!=null){
                if (type.equals("video")){
                    if (!TextUtils.isEmpty(item.getStatus())){
                        // Status "1" greys the time and reveals the icon with its layout drawable.
                        // Any other non-empty status swaps in the solid drawable and keeps the
                        // default text colour.
                        if (item.getStatus().equals("1")){
                            text.setTextColor(Color.GRAY);
                            vedioImage.setVisibility(View.VISIBLE);
                        }else {
                            vedioImage.setImageResource(R.drawable.phone_ask_vedio_solid);
                            vedioImage.setVisibility(View.VISIBLE);
                        }
                    }
                }else {
                    if (!TextUtils.isEmpty(item.getStatus())){
                        if (item.getStatus().equals("1")){
                            text.setTextColor(Color.GRAY);
                            phoneImage.setVisibility(View.VISIBLE);
                        }else {
                            phoneImage.setImageResource(R.drawable.phone_ask_phone_solid);
                            phoneImage.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
        // Text colour, image and visibility are restored to the layout defaults before binding,
        // so a reused cell does not keep what an earlier slot set.
        return convertView;
    }

    /**
     * View ids serve as tag keys because setTag(int, Object) requires a resource id. Tags belong
     * to each view, so the phone and video images each keep their own copy.
     */
    private static void restoreImageDefaults(ImageView image) {
        // The item_arrangement_time tag doubles as the marker that defaults were captured. Both
        // values are read before this adapter has changed the image.
        if (image.getTag(R.id.item_arrangement_time) == null) {
            image.setTag(R.id.item_arrangement_phone, image.getDrawable());
            image.setTag(R.id.item_arrangement_time, image.getVisibility());
        }
        image.setImageDrawable((Drawable) image.getTag(R.id.item_arrangement_phone));
        // The stored visibility is unboxed from Integer back to an int visibility constant.
        image.setVisibility((Integer) image.getTag(R.id.item_arrangement_time));
    }
}
