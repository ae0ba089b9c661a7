/*
 * Feeds image addresses into Fresco drawee views, one image per item, for an AdapterView such as a
 * grid. The size given at construction sets a square resize in pixels for every image; 0 turns
 * resizing off. The backing list is the caller's own instance: setDataAndNotify replaces its
 * contents and getData returns it live.
 */
package com.peldenia.dt.pages.phone_advisory.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.peldenia.dt.R;

import java.util.ArrayList;
import java.util.List;

public class ReCallPicAdapter extends BaseAdapter {


    private ArrayList<String> attachesBeens;
    /**
     * Edge length in pixels of the square resize; 0 loads images without resize options.
     */
    private int size;


    public ReCallPicAdapter(ArrayList<String> attachesBeens, int size) {
        this.attachesBeens = attachesBeens;
        this.size = size;
    }

    public void setDataAndNotify(List<String> attachesBeens) {
        this.attachesBeens.clear();
        this.attachesBeens.addAll(attachesBeens);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return attachesBeens.size();
    }

    @Override
    public String getItem(int position) {
        return attachesBeens.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused; only the drawee lookup and the image load repeat on each
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_image_item, parent, false);
        }
        SimpleDraweeView draweeView = (SimpleDraweeView) convertView.findViewById(R.id.drawee_view);
        if (size != 0) {
            // The same square options go into both size arguments, so a size of 200 requests
            // 200×200 for each.
            FrescoImageLoader.displayImagePrivate(draweeView, getItem(position),
                    ResizeOptionsUtils.createWithPX(size, size), ResizeOptionsUtils.createWithPX(size, size));
        } else {
            FrescoImageLoader.displayImagePrivate(draweeView, getItem(position));
        }
        // The scale type is reapplied on every bind, so recycled views also crop to fill their
        // bounds.
        draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        return convertView;
    }

    public ArrayList<String> getData() {
        return attachesBeens;
    }
}
