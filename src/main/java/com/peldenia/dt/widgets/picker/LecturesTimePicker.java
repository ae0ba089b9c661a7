/*
 * Two NumberPickers, hours then minutes, built by one helper and both set to the current time. Any
 * user change reports both current values together.
 */
package com.peldenia.dt.widgets.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 讲座时间选择：时（0-23）与分（0-59），初值为当前时刻
 */
public class LecturesTimePicker extends LinearLayout {
    private final NumberPicker hour;
    private final NumberPicker minute;
    private OnChangeListener onChangeListener;

    public LecturesTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar now = Calendar.getInstance();
        // Pickers are added in call order, so the hour wheel comes before the minute wheel.
        hour = picker(context, 23, now.get(Calendar.HOUR_OF_DAY));
        minute = picker(context, 59, now.get(Calendar.MINUTE));
    }

    private NumberPicker picker(Context context, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        // The value is set before the listener is attached, so the start value is not reported.
        picker.setValue(value);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                if (onChangeListener != null) {
                    // Reads both wheels rather than newVal, so the listener always gets the full
                    // time whichever wheel moved: turning minutes to 30 at hour 14 gives
                    // onChange(14, 30).
                    onChangeListener.onChange(getHourOfDay(), getMinute());
                }
            }
        });
        addView(picker);
        return picker;
    }

    public int getHourOfDay() {
        return hour.getValue();
    }

    public int getMinute() {
        return minute.getValue();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        onChangeListener = listener;
    }

    public interface OnChangeListener {
        void onChange(int hourOfDay, int minute);
    }
}
