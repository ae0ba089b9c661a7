/*
 * Shows an image in a Drawee view. Each public overload fixes a bucket type and optional decode
 * sizes, then calls display, which turns the string into a URI with toUrl and installs a new
 * controller. toUrl prefixes bare file-storage keys with the url_oss setting from ConfigApp and
 * passes full addresses through. An optional second, smaller request supplies a low-resolution
 * image that Fresco shows while the full one loads.
 */
package com.norrivia.android.library.fresco;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norrivia.app.ConfigApp;

/**
 * 用 Fresco 显示图片。文件存储里的图片只给 key，地址由 url_oss 补全
 */
public class FrescoImageLoader {

    public static void displayImageNone(SimpleDraweeView view, String url) {
        display(view, url, BucketType.NONE, null, null);
    }

    public static void displayImageNone(SimpleDraweeView view, String url, ResizeOptions resize) {
        display(view, url, BucketType.NONE, resize, null);
    }

    public static void displayImagePrivate(SimpleDraweeView view, String key) {
        display(view, key, BucketType.PRIVATE, null, null);
    }

    public static void displayImagePrivate(SimpleDraweeView view, String key, ResizeOptions resize) {
        display(view, key, BucketType.PRIVATE, resize, null);
    }

    public static void displayImagePrivate(DraweeView view, String key, ResizeOptions resize, ResizeOptions lowResize) {
        display(view, key, BucketType.PRIVATE, resize, lowResize);
    }

    public static void displayImagePublic(SimpleDraweeView view, String key) {
        display(view, key, BucketType.PUBLIC, null, null);
    }

    public static void displayImagePublic(SimpleDraweeView view, String key, ResizeOptions resize) {
        display(view, key, BucketType.PUBLIC, resize, null);
    }

    public static void displayImagePublic(SimpleDraweeView view, String key, ResizeOptions resize, ResizeOptions lowResize) {
        display(view, key, BucketType.PUBLIC, resize, lowResize);
    }

    /**
     * A key of the file storage becomes url_oss + key; a full address (scheme://...) or a local
     * path is used as given.
     */
    public static String toUrl(String url, int bucketType) {
        // Checked first, so a string with a scheme is never prefixed, whatever the bucket type;
        // null or empty comes back unchanged.
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        if (url.startsWith("/")) {
            return "file://" + url;
        }
        if (bucketType == BucketType.NONE) {
            return url;
        }
        // PRIVATE and PUBLIC get the same prefix here: "a.jpg" becomes url_oss + "a.jpg".
        return ConfigApp.getInstance().getUrl_oss() + url;
    }

    private static void display(DraweeView view, String url, int bucketType, ResizeOptions resize, ResizeOptions lowResize) {
        if (view == null) {
            return;
        }
        String full = toUrl(url, bucketType);
        // A null or empty source clears the view's controller instead of leaving the previous
        // image showing.
        if (TextUtils.isEmpty(full)) {
            view.setController(null);
            return;
        }
        Uri uri = Uri.parse(full);
        // A null resize keeps Fresco's default decode size.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(resize).build();
        ImageRequest lowRequest = lowResize == null ? null
                : ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(lowResize).build();
        // Passing the current controller lets Fresco reuse it rather than build a fresh one.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .setLowResImageRequest(lowRequest)
                .build());
    }
}
