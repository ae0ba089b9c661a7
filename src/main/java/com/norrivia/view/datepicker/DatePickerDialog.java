/*
 * Dialog fragment that wraps a DateTimePicker. Setters store the start date, an upper limit and
 * the year range, and onCreateDialog hands them to a fresh picker, so they must be called before
 * the dialog is created. Confirming clamps the chosen date to the limit, remembers it and reports
 * it to the listener; cancelling reports nothing.
 */
package com.norrivia.view.datepicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * 选择日期的对话框；按“确定”后把所选日期交给 OnDateTimeChangedListener
 */
public class DatePickerDialog extends DialogFragment {

    private DateTimePicker.OnDateTimeChangedListener listener;
    /**
     * Defaults to the time the dialog object was constructed; setTimeDetail or setNow replace it.
     */
    private long timeInMillis = System.currentTimeMillis();
    /**
     * Long.MAX_VALUE means there is no upper limit until setNoMoreThanNow is called.
     */
    private long maxTimeInMillis = Long.MAX_VALUE;
    private int minYear = 1900;
    private int maxYear = 2100;
    private boolean cancelOnTouchOutside;

    public static DatePickerDialog newDateInstance() {
        return newDateInstance(false);
    }

    /** With true a touch outside the dialog closes it. */
    public static DatePickerDialog newDateInstance(boolean cancelOnTouchOutside) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.cancelOnTouchOutside = cancelOnTouchOutside;
        return dialog;
    }

    public void setOnDateTimeChangedListener(DateTimePicker.OnDateTimeChangedListener listener) {
        this.listener = listener;
    }

    public void setTimeDetail(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public void setNow() {
        timeInMillis = System.currentTimeMillis();
    }

    /** No date after today can be chosen. */
    public void setNoMoreThanNow() {
        maxTimeInMillis = System.currentTimeMillis();
    }

    public void setYearRange(int minYear, int maxYear) {
        this.minYear = minYear;
        this.maxYear = maxYear;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DateTimePicker picker = new DateTimePicker(getActivity());
        picker.setYearRange(minYear, maxYear);
        // Opens on the earlier of the stored date and the limit. For example, a stored date next
        // week under setNoMoreThanNow opens on the day the limit was set.
        picker.setTimeInMillis(Math.min(timeInMillis, maxTimeInMillis));
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The wheels allow any date within the year range, so a later pick is
                        // pulled back to the limit here; choosing tomorrow reports midnight of the
                        // limit's day. Because getTimeInMillis returns midnight, a pick of the
                        // limit's own day already stays below the limit.
                        if (picker.getTimeInMillis() > maxTimeInMillis) {
                            picker.setTimeInMillis(maxTimeInMillis);
                        }
                        timeInMillis = picker.getTimeInMillis();
                        if (listener != null) {
                            listener.onDateTimeChanged(picker, picker.getYear(), picker.getMonth(), picker.getDay(), timeInMillis);
                        }
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }
}
