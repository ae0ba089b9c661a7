/*
 * Grid adapter over a list of picture URIs, plus an optional trailing "add" cell. Callers change
 * getPictures() directly and then notify the adapter. networkCount is only stored here, for
 * callers to read. getView reuses square SimpleDraweeView cells: picture cells load through
 * FrescoImageLoader.displayImagePrivate and the add cell through displayImageNone.
 */
package com.norrivia.consulation.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.norrivia.android.library.fresco.FrescoImageLoader;

import java.util.ArrayList;

/**
 * 图片九宫格：存储中的图片（前 networkCount 张）和本地图片；给了“添加”图且未满 max 张时末尾多一格添加
 */
public class PictureAdapter extends BaseAdapter {
    private final ArrayList<String> pictures = new ArrayList<>();
    private final String addUri;
    private final ResizeOptions resizeOptions;
    private final int max;
    private int networkCount;

    public PictureAdapter(String addUri, ResizeOptions resizeOptions, int max) {
        this.addUri = addUri;
        this.resizeOptions = resizeOptions;
        this.max = max;
    }

    /**
     * Returns the live list, so changes show up only after notifyDataSetChanged.
     */
    public ArrayList<String> getPictures() {
        return pictures;
    }

    public int getNetworkCount() {
        return networkCount;
    }

    public void setNetworkCount(int networkCount) {
        this.networkCount = networkCount;
    }

    @Override
    public int getCount() {
        // With max 9 and an add URI, 3 pictures give 4 cells and 9 pictures give 9 cells; with a
        // null add URI the count is always the picture count.
        return addUri != null && pictures.size() < max ? pictures.size() + 1 : pictures.size();
    }

    @Override
    public String getItem(int position) {
        // Any position past the last picture is the add cell, so it returns addUri.
        return position < pictures.size() ? pictures.get(position) : addUri;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on every convertView having been created by this adapter.
        SimpleDraweeView view = (SimpleDraweeView) convertView;
        if (view == null) {
            view = new SimpleDraweeView(parent.getContext());
            // With resizeOptions of width 200 the cell is fixed at 200×200; without them the width
            // matches the column and the height is left to the aspect ratio.
            int size = resizeOptions != null ? resizeOptions.width : ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(new AbsListView.LayoutParams(resizeOptions != null ? size : ViewGroup.LayoutParams.MATCH_PARENT, size));
            view.setAspectRatio(1); // with no size given, a square as wide as its column
        }
        // The same position test as getItem decides which loader fills the cell.
        if (position < pictures.size()) {
            FrescoImageLoader.displayImagePrivate(view, getItem(position), resizeOptions);
        } else {
            FrescoImageLoader.displayImageNone(view, addUri, resizeOptions);
        }
        return view;
    }
}
