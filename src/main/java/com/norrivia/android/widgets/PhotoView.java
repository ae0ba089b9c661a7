/*
 * Subclass of the PhotoView library's zoomable image view, placed in this package; the (Context,
 * AttributeSet) constructor is the one layout inflation calls.
 */
package com.norrivia.android.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可缩放的图片视图（PhotoView 库）
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
