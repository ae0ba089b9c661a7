/*
 * The underlying SeekBar runs from 0 to max − min, and min is added back for every value seen from
 * outside. setRange and the overridden setProgress convert to the raw position, and
 * getDisplayProgress converts back. The popup TextView is created on the first showPopup. After
 * that, updatePopup, called on every progress, step or range change, refreshes its text and moves
 * it over the thumb while it is showing.
 */
package com.peldenia.dt.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A SeekBar over the range set by setRange(min, max), with a bubble above it showing the chosen
 * value times the step. setProgress takes a value in that range and getDisplayProgress gives it back.
 */
public class SeekBarHint extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    /**
     * Offset between the raw SeekBar progress and the displayed value.
     */
    private int min;
    private int step = 1;
    private PopupWindow popup;
    private TextView popupText;

    public SeekBarHint(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Listens to itself so the popup follows every progress change. Another listener set later
        // replaces this one.
        setOnSeekBarChangeListener(this);
    }

    public void setRange(int min, int max) {
        // Keeps the displayed value across the range change. For example, min 0 and progress 5
        // give 5; setRange(3, 10) then sets max 7 and raw progress 2, which still displays as 5.
        int value = this.min + getProgress();
        this.min = min;
        // A max below min gives a range of 0 instead of a negative max.
        setMax(Math.max(0, max - min));
        setProgress(value);
    }

    public void setStep(int step) {
        this.step = step;
        updatePopup();
    }

    @Override
    public synchronized void setProgress(int value) {
        // Takes a displayed value and stores value − min; SeekBar clamps the result to 0..max.
        super.setProgress(value - min);
        updatePopup();
    }

    public int getDisplayProgress() {
        return min + getProgress();
    }

    public void showPopup() {
        // Without a window token the popup cannot be shown, so the call does nothing.
        if (getWindowToken() == null) {
            return;
        }
        if (popup == null) {
            popupText = new TextView(getContext());
            popupText.setBackgroundColor(0xFF2F80ED);
            popupText.setTextColor(Color.WHITE);
            popupText.setPadding(12, 4, 12, 4);
            popup = new PopupWindow(popupText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        updatePopup();
        // x lines up with the thumb, and y = −2 × height lifts the popup above the bar.
        popup.showAsDropDown(this, thumbX(), -getHeight() * 2, Gravity.START);
    }

    public void hidePopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    private int thumbX() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Thumb position in pixels, with integer division. For example, a 300 px track at progress
        // 2 of 7 gives 85. A max of 0 avoids dividing by zero.
        return getMax() == 0 ? getPaddingLeft() : getPaddingLeft() + width * getProgress() / getMax();
    }

    private void updatePopup() {
        if (popupText != null) {
            // Displayed value times step. For example, a displayed value of 5 with step 10 shows
            // "50".
            popupText.setText(String.valueOf(getDisplayProgress() * step));
            // popup and popupText are created together, so popup is not null here.
            if (popup.isShowing()) {
                popup.update(this, thumbX(), -getHeight() * 2, -1, -1);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updatePopup();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
