/*
 * Three wheels, year, month and day, each followed by a unit label in a row. Wheel positions are
 * zero-based indexes: the year index counts from minYear, month index 0 is January and day index 0
 * is the 1st, and the getters convert them to calendar values. Changing the year or month rebuilds
 * the day wheel for that month's length. setYearRange and setTimeInMillis move the wheels and then
 * rebuild the days.
 */
package com.norrivia.view.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldenia.dt.widgets.picker.OnWheelChangedListener;
import com.peldenia.dt.widgets.picker.SimpleWheelAdapter;
import com.peldenia.dt.widgets.picker.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 年、月、日三个滚轮。月份从 1 开始；日数随年月变化
 */
public class DateTimePicker extends LinearLayout {

    public interface OnDateTimeChangedListener {
        /** month runs from 1 to 12 */
        void onDateTimeChanged(DateTimePicker view, int year, int month, int day, long timeInMillis);
    }

    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private int minYear = 1900;
    private int maxYear = 2100;

    public DateTimePicker(Context context) {
        this(context, null);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        yearWheel = addWheel(context, "年");
        monthWheel = addWheel(context, "月");
        dayWheel = addWheel(context, "日");
        monthWheel.setAdapter(new SimpleWheelAdapter<>(numbers(1, 12), 2));
        OnWheelChangedListener dayUpdater = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        // Only year and month changes rebuild the days; a day change needs nothing.
        yearWheel.addChangingListener(dayUpdater);
        monthWheel.addChangingListener(dayUpdater);
        // The year wheel has no adapter yet, so setYearRange falls back to the current calendar
        // year.
        setYearRange(minYear, maxYear);
        setTimeInMillis(System.currentTimeMillis());
    }

    private WheelView addWheel(Context context, String unit) {
        WheelView wheel = new WheelView(context);
        wheel.setVisibleItems(3);
        addView(wheel);
        TextView unitText = new TextView(context);
        unitText.setText(unit);
        addView(unitText);
        return wheel;
    }

    private static List<Integer> numbers(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * Keeps the chosen day when the new month has it, and otherwise takes the month's last day.
     * For example, 31 March moved to February 2023 becomes 28, and moved to February 2024 becomes
     * 29.
     */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // getMonth is 1-based while Calendar months are 0-based, hence the minus one.
        c.set(getYear(), getMonth() - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = Math.min(dayWheel.getCurrentItem() + 1, days);
        dayWheel.setAdapter(new SimpleWheelAdapter<>(numbers(1, days), 2));
        dayWheel.setCurrentItem(day - 1);
    }

    public void setYearRange(int minYear, int maxYear) {
        // Reads the shown year before the range changes, because getYear depends on minYear. With
        // no adapter yet, the current year is used.
        int year = getYearOr(Calendar.getInstance().get(Calendar.YEAR));
        this.minYear = minYear;
        // A maximum below the minimum is raised to it, which gives a one-year range.
        this.maxYear = Math.max(minYear, maxYear);
        yearWheel.setAdapter(new SimpleWheelAdapter<>(numbers(this.minYear, this.maxYear), 4));
        // The previous year is clamped into the new range; for example, 2030 with a range of 2000
        // to 2020 becomes 2020, index 20.
        yearWheel.setCurrentItem(Math.max(this.minYear, Math.min(this.maxYear, year)) - this.minYear);
        updateDays();
    }

    private int getYearOr(int fallback) {
        return yearWheel.getAdapter() == null ? fallback : getYear();
    }

    /** Shows the date of the given time; a year outside the range is moved to its nearest end. */
    public void setTimeInMillis(long timeInMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);
        // Clamped the same way as in setYearRange; for example, a date in 2150 with maxYear 2100
        // shows 2100 with the same month and day.
        int year = Math.max(minYear, Math.min(maxYear, c.get(Calendar.YEAR)));
        yearWheel.setCurrentItem(year - minYear);
        monthWheel.setCurrentItem(c.get(Calendar.MONTH));
        // The days are rebuilt before the day is set, so the index fits the new month's length.
        updateDays();
        dayWheel.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
    }

    public int getYear() {
        return minYear + yearWheel.getCurrentItem();
    }

    public int getMonth() {
        return monthWheel.getCurrentItem() + 1;
    }

    public int getDay() {
        return dayWheel.getCurrentItem() + 1;
    }

    /** Midnight of the shown date. */
    public long getTimeInMillis() {
        // clear() comes first so that no hour or millisecond of the current time survives; the
        // date is read in the default time zone.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(getYear(), getMonth() - 1, getDay());
        return c.getTimeInMillis();
    }
}
