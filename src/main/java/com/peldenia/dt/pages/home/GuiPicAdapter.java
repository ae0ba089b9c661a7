/*
 * Adapter for a grid of square images, one per string in the list, each drawn in a Fresco view
 * through the library loader's private-image call.
 */
package com.peldenia.dt.pages.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrivia.android.library.fresco.FrescoImageLoader;

import java.util.ArrayList;

/**
 * 提问附带的图片（私有存储），网格显示
 */
public class GuiPicAdapter extends BaseAdapter {

    /**
     * Stored by reference here, so later changes to the caller's list show once
     * notifyDataSetChanged is called.
     */
    private final ArrayList<String> pics;
    private final Context context;

    public GuiPicAdapter(ArrayList<String> pics, Context context) {
        this.pics = pics;
        this.context = context;
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public Object getItem(int position) {
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as it is; every view this adapter creates is a
        // SimpleDraweeView, so the cast holds, and only new views need sizing.
        SimpleDraweeView image = (SimpleDraweeView) convertView;
        if (image == null) {
            image = new SimpleDraweeView(context);
            // Converts 72 dp to pixels, for example 144 px at density 2.0, and uses it for both
            // sides to get a square cell.
            int size = (int) (72 * context.getResources().getDisplayMetrics().density);
            image.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        FrescoImageLoader.displayImagePrivate(image, pics.get(position));
        return image;
    }
}
