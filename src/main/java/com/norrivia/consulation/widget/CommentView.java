/*
 * A TextView for a patient's comment. BaseFlowPathActivity fills it through setData.
 */
package com.norrivia.consulation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 患者对会诊的评价
 */
public class CommentView extends TextView {

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(String comment) {
        setText(comment);
    }
}
