/*
 * Uses NumberPicker's index range and displayed labels to offer a fixed list of text items.
 * setItems maps the list onto indices 0..size − 1, and the select-index methods read and set that
 * index.
 */
package com.peldenia.dt.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * 文字滚轮：从给定的几项中选一项
 */
public class WheelView extends NumberPicker {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocks focus for the picker's children, so its inner text field does not take focus.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setItems(List<String> items) {
        // Old labels are cleared first so the range can change without the previous array being
        // indexed past its end.
        setDisplayedValues(null);
        setMinValue(0);
        // An empty list gives a max of −1, which NumberPicker rejects.
        setMaxValue(items.size() - 1);
        setDisplayedValues(items.toArray(new String[items.size()]));
        // Turned off so the wheel stops at the first and last items instead of cycling.
        setWrapSelectorWheel(false);
    }

    public int getSelectIndex() {
        return getValue();
    }

    public void setSelectIndex(int index) {
        setValue(index);
    }
}
