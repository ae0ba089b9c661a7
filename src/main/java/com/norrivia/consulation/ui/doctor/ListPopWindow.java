/*
 * Generic popup list under the doctor filter bar, full width and wrapping its height, over a
 * translucent dark background. setItems replaces the contents, and row taps go straight to the
 * caller's listener with their position.
 */
package com.norrivia.consulation.ui.doctor;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 医生列表筛选条下的一列选项（条目的 toString 为显示文字）
 */
class ListPopWindow<T> extends PopupWindow {
    private final ArrayAdapter<T> adapter;

    ListPopWindow(Activity activity, AdapterView.OnItemClickListener listener) {
        super(activity);
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // 0x66000000 is black at alpha 0x66, roughly 40% opacity. The drawable is also what lets
        // outside taps dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0x66000000));
    }

    void setItems(List<T> items) {
        // Clearing before adding makes each call a full replacement rather than an append.
        adapter.clear();
        adapter.addAll(items);
    }
}
