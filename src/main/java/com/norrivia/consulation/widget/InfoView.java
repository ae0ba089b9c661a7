/*
 * A horizontal row built in code. The title, read from android:text, takes the remaining width;
 * after it come a red tips text and an 8dp red dot, both hidden by default, then the description.
 * Callers fill and show these parts through the getters.
 */
package com.norrivia.consulation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 一行资料：左边标题（布局里的 android:text），右边说明；标题后可显示提示文字和红点（默认不显示）
 */
public class InfoView extends LinearLayout {
    private final TextView desc;
    private final TextView tips;
    private final View msg;

    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TextView title = new TextView(context);
        // Reads android:text from the XML attributes; recycle returns the TypedArray once the text
        // is taken.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        title.setText(a.getText(0));
        a.recycle();
        // Width 0 with weight 1 makes the title absorb spare space, pushing the other parts to the
        // right edge.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tips = new TextView(context);
        tips.setTextColor(Color.RED);
        tips.setVisibility(GONE);
        addView(tips, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        msg = new View(context);
        msg.setBackgroundColor(Color.RED);
        msg.setVisibility(GONE);
        // Converts 8dp to pixels: at density 2 the dot is 16×16 px.
        int dot = (int) (8 * context.getResources().getDisplayMetrics().density);
        addView(msg, new LayoutParams(dot, dot));
        desc = new TextView(context);
        addView(desc, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getDesc() {
        return desc;
    }

    public TextView getTips() {
        return tips;
    }

    /** 红点 */
    public View getMsg() {
        return msg;
    }
}
