/*
 * Passes every constructor straight to AsyncCircleImageView and adds nothing else, so all
 * behaviour comes from that class.
 */
package com.peldenia.dt.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.peldenia.dt.widgets.image.AsyncCircleImageView;

/**
 * 圆形图片
 */
public class CircleImageView extends AsyncCircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
