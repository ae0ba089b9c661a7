package com.norrivia.consulation.ui.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norrivia.android.library.fresco.BucketType;
import com.norrivia.view.widget.AsyncImageView;

import java.util.ArrayList;

/**
 * 图片预览：com.peldenia.dt.pages.image.ImagePagerActivity，由 Data 给出图片和选项
 */
public class ImagePagerActivity extends com.peldenia.dt.pages.image.ImagePagerActivity {

    public static final IntentProvider INTENT_PROVIDER = new IntentProvider();

    /** The images, the first page, how many leading images are remote, the delete icon, the bucket. */
    public static class Data {
        final ArrayList<String> urls;
        final int position;
        final int networkCount;
        final boolean showDelete;
        final int bucketType;

        public Data(ArrayList<String> urls, int position, int networkCount, boolean showDelete, int bucketType) {
            this.urls = urls;
            this.position = position;
            this.networkCount = networkCount;
            this.showDelete = showDelete;
            this.bucketType = bucketType;
        }
    }

    public static class IntentProvider {
        /** The extras are the keys the parent screen reads. */
        public Intent provideIntent(Context context, Data data) {
            return new Intent(context, ImagePagerActivity.class)
                    .putStringArrayListExtra("urls", data.urls)
                    .putExtra("position", data.position)
                    .putExtra("networkCount", data.networkCount)
                    .putExtra("show_delete_icon", data.showDelete)
                    .putExtra("oss_load_privete", data.bucketType != BucketType.PUBLIC);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages load through the shared image loader, which is set up on first use.
        AsyncImageView.getImageLoader(this);
        super.onCreate(savedInstanceState);
    }
}
