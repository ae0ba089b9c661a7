/*
 * Wraps the Toolbar with id toolbar in an activity's layout, adding a centered title view and
 * optional right-side buttons. The layout must contain that id, or the constructor fails when
 * setting the title.
 */
package com.norrivia.base.ui;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenia.dt.R;

/**
 * 页面标题栏：布局中 id 为 toolbar 的 Toolbar，标题居中，右侧可放一个文字按钮
 */
public class Bar {
    private final Toolbar toolbar;
    private final TextView titleView;
    private TextView menuView;

    public Bar(Activity activity) {
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Empties the Toolbar's own title so only the centered view shows text.
        toolbar.setTitle("");
        titleView = new TextView(activity);
        // 18sp, the unit setTextSize uses by default.
        titleView.setTextSize(18);
        toolbar.addView(titleView, new Toolbar.LayoutParams(Gravity.CENTER));
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** 显示返回箭头 */
    public void setNavigationOnClickListener(View.OnClickListener listener) {
        toolbar.setNavigationIcon(R.drawable.ic_bar_back);
        toolbar.setNavigationOnClickListener(listener);
    }

    /** 右侧文字按钮 */
    public void setMenu(String text, View.OnClickListener listener) {
        // The text button is made once and reused, so later calls only change its text and
        // listener.
        if (menuView == null) {
            menuView = new TextView(toolbar.getContext());
            // Padding here is in raw pixels, not dp.
            menuView.setPadding(24, 0, 24, 0);
            toolbar.addView(menuView, new Toolbar.LayoutParams(Gravity.END | Gravity.CENTER_VERTICAL));
        }
        menuView.setText(text);
        menuView.setOnClickListener(listener);
    }

    /** 右侧图标按钮，图标着 tint 色 */
    public void setMenu(int iconRes, int tint, View.OnClickListener listener) {
        // Unlike the text button, each call adds a new icon view, so two calls show two icons.
        ImageView iconView = new ImageView(toolbar.getContext());
        iconView.setImageResource(iconRes);
        iconView.setColorFilter(tint);
        iconView.setPadding(24, 0, 24, 0);
        iconView.setOnClickListener(listener);
        toolbar.addView(iconView, new Toolbar.LayoutParams(Gravity.END | Gravity.CENTER_VERTICAL));
    }

    /**
     * Same as setMenu with text, sharing the single text button.
     */
    public void setNextText(String text, View.OnClickListener listener) {
        setMenu(text, listener);
    }
}
