/*
 * Hands its context and attributes to TextView unchanged and defines no extra behaviour, so it
 * works as a plain TextView.
 */
package com.peldenia.dt.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可展开/收起的文字
 */
public class CollapsibleTextView extends TextView {

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
