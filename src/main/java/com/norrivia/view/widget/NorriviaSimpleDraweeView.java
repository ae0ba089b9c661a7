/*
 * Subclass of Fresco's SimpleDraweeView that adds no behaviour; the three constructors forward
 * unchanged, so it can be created in code or inflated from XML like its parent.
 */
package com.norrivia.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 应用里用的 SimpleDraweeView
 */
public class NorriviaSimpleDraweeView extends SimpleDraweeView {

    public NorriviaSimpleDraweeView(Context context) {
        super(context);
    }

    public NorriviaSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NorriviaSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
