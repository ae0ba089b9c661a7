/*
 * Loads an image address into a plain ImageView through Universal Image Loader. The address is
 * first completed by FrescoImageLoader.toUrl for a storage bucket, and a Fresco-style resource
 * address is rewritten to the loader's drawable scheme. The one shared loader is initialised
 * lazily before display. Every overload funnels into the three-argument loadImageFromURL.
 */
package com.norrivia.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norrivia.android.library.fresco.BucketType;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 异步加载网络、本地或资源图片的 ImageView；地址为文件存储的 key 时由 url_oss 补全
 */
public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The shared loader, set up on first use. */
    public static ImageLoader getImageLoader(Context context) {
        // Initialises the process-wide singleton with a default configuration on the first call
        // only; the application context is used so the singleton holds no Activity.
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

    public void loadImageFromURL(String url) {
        loadImageFromURL(BucketType.PUBLIC, url, 0);
    }

    public void loadImageFromURL(String url, int defaultResId) {
        loadImageFromURL(BucketType.PUBLIC, url, defaultResId);
    }

    public void loadImageFromURL(int bucketType, String url, int defaultResId) {
        String full = FrescoImageLoader.toUrl(url, bucketType);
        if (full != null && full.startsWith("res:///")) {
            full = "drawable://" + full.substring("res:///".length());
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        getImageLoader(getContext()).displayImage(full, this, options);
    }
}
