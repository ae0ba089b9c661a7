/*
 * Shows the device's photos in a three-column grid, newest first, and returns the one tapped.
 * onCreate reads every image id and file path from MediaStore into two parallel lists, and an
 * inline adapter draws from them. A click rebuilds the image's content URI from the item id, sets
 * it as the result with RESULT_OK, and finishes the activity.
 */
package com.peldenia.dt.widgets;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.norrivia.view.widget.AsyncImageView;
import com.norrivia.android.library.fresco.BucketType;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择相册里的照片
 */
public class ChoosePhotos {

    /**
     * 相册照片的格子；点一张即返回，结果的 getData() 是这张照片的 content uri
     */
    public static class ChoosePhotosActivity extends AppCompatActivity {

        /**
         * Filled in query order together with paths, so the same index refers to the same image in
         * both lists. getItemId returns these ids, and the click handler uses them.
         */
        private final List<Long> ids = new ArrayList<>();
        private final List<String> paths = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTitle("选择照片");
            // Only the _ID and DATA columns are asked for, sorted by DATE_ADDED descending, so the
            // newest photos come first in the grid.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            // A null cursor leaves both lists empty and the grid shows nothing; the cursor is
            // closed after the loop.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                    paths.add(cursor.getString(1));
                }
                cursor.close();
            }
            // One third of the screen width, so three square cells fill one row. For example, 1080
            // px gives 360 px cells.
            final int size = getResources().getDisplayMetrics().widthPixels / 3;
            GridView gridView = new GridView(this);
            gridView.setNumColumns(3);
            gridView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return paths.size();
                }

                @Override
                public Object getItem(int position) {
                    return paths.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return ids.get(position);
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Reuses the recycled view only when it is already an AsyncImageView;
                    // otherwise a new one is made.
                    AsyncImageView imageView = convertView instanceof AsyncImageView ? (AsyncImageView) convertView : new AsyncImageView(parent.getContext());
                    imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Loads from the file path taken from the DATA column, not from a content URI.
                    imageView.loadImageFromURL(BucketType.NONE, paths.get(position), 0);
                    return imageView;
                }
            });
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // id here comes from getItemId, so it is the MediaStore _ID for that row.
                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    setResult(RESULT_OK, new Intent().setData(uri));
                    finish();
                }
            });
            setContentView(gridView);
        }
    }
}
