/*
 * Forwards all three constructors to AsyncImageView unchanged, so image loading and every other
 * behaviour come from that class.
 */
package com.peldenia.dt.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.norrivia.view.widget.AsyncImageView;

/**
 * 可加载网络图片的 ImageView
 */
public class CustomImageView extends AsyncImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
