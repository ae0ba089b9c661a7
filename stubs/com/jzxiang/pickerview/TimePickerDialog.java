/*
 * The Builder writes straight into the fields of the one dialog it holds, so build() returns that
 * same object and any setter called afterwards still changes it. onCreateDialog reads those fields
 * only when the dialog is created.
 */
package com.jzxiang.pickerview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.norrivia.view.datepicker.DateTimePicker;

import java.util.Calendar;

/**
 * Stand-in for the jzxiang pickerview library (not served): a date dialog on the app's own
 * year/month/day wheels; the chosen date is kept between the minimum and maximum times.
 * The colour and text-size settings are accepted and leave the look as it is.
 */
public class TimePickerDialog extends DialogFragment {

    private OnDateSetListener callBack;
    private String title;
    private String cancelText = "取消";
    private String sureText = "确定";
    private long minMillseconds = Long.MIN_VALUE;
    private long maxMillseconds = Long.MAX_VALUE;
    private long currentMillseconds = System.currentTimeMillis();

    private static int yearOf(long millis, int fallback) {
        if (millis == Long.MIN_VALUE || millis == Long.MAX_VALUE) {
            return fallback;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.YEAR);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DateTimePicker picker = new DateTimePicker(getActivity());
        // Only the year wheel is bounded here, by the years of the limits (1900 and 2100 when a
        // limit is unset), unlike the library, whose wheels stop at the exact minimum and maximum
        // dates. A day outside the limits within those years is clamped when the dialog is
        // confirmed.
        picker.setYearRange(yearOf(minMillseconds, 1900), yearOf(maxMillseconds, 2100));
        picker.setTimeInMillis(currentMillseconds);
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(picker)
                .setNegativeButton(cancelText, null)
                .setPositiveButton(sureText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentMillseconds = Math.max(minMillseconds, Math.min(maxMillseconds, picker.getTimeInMillis()));
                        if (callBack != null) {
                            callBack.onDateSet(TimePickerDialog.this, currentMillseconds);
                        }
                    }
                })
                .create();
    }

    public static class Builder {
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder setCallBack(OnDateSetListener listener) {
            dialog.callBack = listener;
            return this;
        }

        public Builder setCancelStringId(String text) {
            dialog.cancelText = text;
            return this;
        }

        public Builder setSureStringId(String text) {
            dialog.sureText = text;
            return this;
        }

        public Builder setTitleStringId(String text) {
            dialog.title = text;
            return this;
        }

        /**
         * The flag is ignored, unlike the library, which makes its wheels wrap around when it is
         * set.
         */
        public Builder setCyclic(boolean cyclic) {
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            dialog.minMillseconds = millseconds;
            return this;
        }

        public Builder setMaxMillseconds(long millseconds) {
            dialog.maxMillseconds = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            dialog.currentMillseconds = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            return this;
        }

        /** Only YEAR_MONTH_DAY is used: the dialog shows year, month and day. */
        public Builder setType(Type type) {
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }
}
