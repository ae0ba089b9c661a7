/*
 * Builds one wheel of the next 30 calendar days at construction time, starting with today. Each
 * index keeps its Calendar in days and its label in the displayed values, so index i is always
 * today plus i days. A user change reports month, day and weekday of the picked day, and getDay
 * reads the same array.
 */
package com.peldenia.dt.widgets.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 讲座日期选择：今天起的 30 天，显示为 "月-日 周几"
 */
public class LecturesDatePicker extends LinearLayout {
    private static final int DAYS = 30;
    private static final String[] WEEK_CN = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private final NumberPicker picker;
    private final Calendar[] days = new Calendar[DAYS];
    private OnChangeListener onChangeListener;

    public LecturesDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] labels = new String[DAYS];
        for (int i = 0; i < DAYS; i++) {
            // Each entry starts from the current moment, so it also carries a time of day; only
            // its date fields are read.
            days[i] = Calendar.getInstance();
            days[i].add(Calendar.DAY_OF_MONTH, i);
            // Calendar.MONTH counts from 0, hence the +1: 5 March gives "3-5" followed by the
            // weekday label.
            labels[i] = (days[i].get(Calendar.MONTH) + 1) + "-" + days[i].get(Calendar.DAY_OF_MONTH) + " "
                    + getDayOfWeekCN(days[i].get(Calendar.DAY_OF_WEEK));
        }
        picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(DAYS - 1);
        picker.setDisplayedValues(labels);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                if (onChangeListener != null) {
                    Calendar day = days[newVal];
                    // week is the raw DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday.
                    onChangeListener.onChange(day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.DAY_OF_WEEK));
                }
            }
        });
        addView(picker);
    }

    /**
     * @param week Calendar.DAY_OF_WEEK（1 为周日）
     */
    public static String getDayOfWeekCN(int week) {
        // Maps 1..7 to indexes 0..6: 1 gives 0 and 7 gives 6. The +7 keeps the remainder
        // non-negative, so 0 maps to 6 and any value from −6 upward lands in the array.
        return WEEK_CN[(week - 1 + 7) % 7];
    }

    /**
     * 所选日期是几号
     */
    public int getDay() {
        // The picker value is an index into days.
        return days[picker.getValue()].get(Calendar.DAY_OF_MONTH);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        onChangeListener = listener;
    }

    public interface OnChangeListener {
        void onChange(int month, int day, int week);
    }
}
