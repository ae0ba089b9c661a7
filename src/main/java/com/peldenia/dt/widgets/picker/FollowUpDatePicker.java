/*
 * Year-and-month picker built from two WheelViews laid out in a row with "年" and "月" labels. Years
 * run from 2015 to the current year and months from "01" to "12", all held as zero-padded strings,
 * and the wheels start on the previous month. When either wheel changes, the registered listener
 * receives the first day of the selected month. getSelectDate returns the same selection as
 * "year-MM".
 */
package com.peldenia.dt.widgets.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 年月选择
 */
public class FollowUpDatePicker extends LinearLayout {
    /**
     * Read once at construction to build the year range and the default selection.
     */
    private Calendar calendar = Calendar.getInstance();
    private WheelView wheelYear;
    private WheelView wheelMonth;

    private final int MARGIN_RIGHT = 20;

    private ArrayList<String> yearList = new ArrayList<>();
    private ArrayList<String> monthList = new ArrayList<>();

    private OnChangeListener onChangeListener;


    public FollowUpDatePicker(Context context) {
        super(context);
        init(context);
    }

    public FollowUpDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FollowUpDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The lists must be filled before the adapters are created over them.
        initPickerViews();
        setGravity(Gravity.CENTER);
        wheelYear = new WheelView(context);
        // Both wheels share this 300-pixel-wide parameter object.
        LayoutParams param = new LayoutParams(300, LayoutParams.WRAP_CONTENT);
        param.setMargins(0, 0, 0, 0);
        wheelYear.setLayoutParams(param);
        wheelYear.setAdapter(new SimpleWheelAdapter<String>(yearList, 7));
        wheelYear.setVisibleItems(3);
        wheelYear.setCyclic(false);

        wheelMonth = new WheelView(context);
        wheelMonth.setLayoutParams(param);
        wheelMonth.setAdapter(new SimpleWheelAdapter<String>(monthList, 7));
        wheelMonth.setVisibleItems(3);
        // The month wheel wraps so January follows December, while the year wheel stops at its
        // ends.
        wheelMonth.setCyclic(true);

        // The defaults are set before the change listeners are attached. The listener fields are
        // already non-null here, because instance field initializers run before the constructor
        // body calls init.
        setDefaultDate(wheelYear, wheelMonth);
        wheelYear.addChangingListener(onYearsChangedListener);
        wheelMonth.addChangingListener(onMonthChangedListener);

        TextView yearText = new TextView(context);
        TextView monText = new TextView(context);
        yearText.setText("年");
        monText.setText("月");
        addView(wheelYear);
        addView(yearText);
        addView(wheelMonth);
        addView(monText);
    }

    private OnWheelChangedListener onYearsChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            wheelChanged(wheel, oldValue, newValue);
        }
    };

    private OnWheelChangedListener onMonthChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            wheelChanged(wheel, oldValue, newValue);
        }
    };

    private void setDefaultDate(WheelView wheelYear, WheelView wheelMonth) {
        // The last entry is the current year; in January the previous year is selected.
        int month = calendar.get(Calendar.MONTH);
        wheelYear.setCurrentItem(yearList.size() - (month == 0 ? 2 : 1));
        // Calendar.MONTH is 0-based, so subtracting 1 selects the previous month: in March (MONTH
        // 2) index 1, showing "02". In January it wraps to index 11, showing "12".
        wheelMonth.setCurrentItem((month + 11) % 12);
    }

    private void initPickerViews() {
        int year = calendar.get(Calendar.YEAR);
        // The loop bound is inclusive: with yearRange 3 it adds 2015 and the three years after it,
        // four entries in all.
        int yearRange = year - 2015;
        for (int i = 0; i <= yearRange; i++) {
            yearList.add(format2LenStr(i + 2015));
        }

        // Index i holds month i+1, from "01" to "12".
        for (int i = 0; i < 12; i++) {
            monthList.add(format2LenStr(i + 1));
        }
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public interface OnChangeListener {
        void onChange(Date date);
    }

    /**
     * Ignores the passed values and reads both wheels, so a change to either one yields the full
     * selection.
     */
    private void wheelChanged(WheelView wheel, int oldV, int newV) {
        if (onChangeListener != null) {
            // first day of the selected year and month
            Calendar selected = Calendar.getInstance();
            // clear resets every field, so the Date lands at midnight on day 1.
            selected.clear();
            // Subtracting 1 from the month string gives Calendar's 0-based month: "03" becomes 2.
            selected.set(Integer.parseInt(yearList.get(wheelYear.getCurrentItem())),
                    Integer.parseInt(monthList.get(wheelMonth.getCurrentItem())) - 1, 1);
            Date date = selected.getTime();
            onChangeListener.onChange(date);
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static String format2LenStr(int num) {
        // Pads single digits: 3 becomes "03", while 10 and above are unchanged.
        return (num < 10) ? "0" + num : String.valueOf(num);
    }

    /**
     * 取得显示的年时间
     */
    public String getSelectDate() {
        // Returns a string such as "2015-03", since the month part is already padded.
        return yearList.get(wheelYear.getCurrentItem()) + "-" + monthList.get(wheelMonth.getCurrentItem());
    }
}
