/*
 * Builds, in code, a vertical stack of an image above a title and a description, centred
 * horizontally and as wide as the parent. The constructor creates the three children and adds them
 * in that order. The getters hand the children out so the caller can fill in the texts or attach a
 * listener to the image.
 */
package com.norrivia.consultation.dt.ui.message;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivia.consultation.dt.R;

/**
 * 会诊列表为空时的页面：图（点它重新加载）、标题、说明
 */
public class ConsultationEmptyLayout extends LinearLayout {
    private final ImageView imgEmpty;
    private final TextView title;
    private final TextView desc;

    public ConsultationEmptyLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        imgEmpty = new ImageView(context);
        imgEmpty.setImageResource(R.drawable.ic_consultation_empty);
        addView(imgEmpty, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The title and description get no text here; callers set it through the getters.
        title = new TextView(context);
        addView(title);
        desc = new TextView(context);
        addView(desc);
    }

    public ImageView getImgEmpty() {
        return imgEmpty;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getDesc() {
        return desc;
    }
}
