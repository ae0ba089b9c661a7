/*
 * A dropdown popup holding a single vertical RecyclerView on a white background. The caller
 * supplies the rows and the divider through setAdapter. The popup wraps its content in both
 * directions and is focusable and touchable outside, so a tap outside dismisses it.
 */
package com.norrivia.consulation.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 标题栏右上角的下拉菜单：一列菜单项
 */
public class MenuPopWindow extends PopupWindow {
    private final RecyclerView recyclerView;

    public MenuPopWindow(Activity activity) {
        super(activity);
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setBackgroundColor(Color.WHITE);
        setContentView(recyclerView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A PopupWindow needs a background drawable for outside touches to dismiss it on older
        // Android versions; a transparent one keeps the white list look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setAdapter(RecyclerView.Adapter adapter, RecyclerView.ItemDecoration decoration) {
        // Each call adds one more decoration, so calling setAdapter twice stacks the dividers.
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
    }
}
