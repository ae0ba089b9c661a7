/*
 * A tab item view that inflates its own layout in every constructor, exposes the title text and a
 * message indicator view to callers, and recolours the title when the tab's selected state
 * changes.
 */
package com.norrivia.consultation.dt.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivia.consultation.dt.R;

public class TabItemConsultationView extends LinearLayout {

    TextView title;

    View msgView;

    public TabItemConsultationView(Context context) {
        super(context);
        init();
    }

    public TabItemConsultationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabItemConsultationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflating with attachToRoot true makes the layout's children children of this LinearLayout,
     * so the findViewById calls below can find them.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.tab_layout_item_consultation, this, true);
        title = (TextView) findViewById(R.id.textview);
        msgView = findViewById(R.id.target_view);
    }

    public TextView getTitle() {
        return title;
    }

    /**
     * Only the title colour changes: theme colour when selected, gray #999999 otherwise.
     */
    @Override
    public void setSelected(boolean isSelected) {
        if (isSelected) {
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_color));
        } else {
            title.setTextColor(Color.parseColor("#999999"));
        }
    }

    public View getMsgView() {
        return msgView;
    }
}
