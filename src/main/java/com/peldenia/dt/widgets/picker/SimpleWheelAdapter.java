/*
 * Exposes a list to WheelView as text, with a caller-chosen maximum length that WheelView uses for
 * its width.
 */
package com.peldenia.dt.widgets.picker;

import java.util.List;

/**
 * 滚轮的列表适配器：每项显示 toString()
 */
public class SimpleWheelAdapter<T> implements WheelAdapter {

    private List<T> items;
    private int length;

    public SimpleWheelAdapter(List<T> items, int length) {
        this.items = items;
        this.length = length;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public String getItem(int index) {
        // An out-of-range index gives null, which WheelView's drawing skips; a null element
        // becomes the text "null".
        if (index >= 0 && index < items.size()) {
            return String.valueOf(items.get(index));
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        // Returned as given, not computed from the items.
        return length;
    }
}
