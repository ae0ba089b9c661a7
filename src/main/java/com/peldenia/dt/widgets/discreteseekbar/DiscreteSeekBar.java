/*
 * Maps a platform SeekBar, whose progress starts at zero, onto a range from min to max by keeping
 * min here and giving the base class only the span max − min. setProgress and setMin turn a range
 * value into base progress by subtracting min. showValue adds min back, passes the sum through the
 * transformer and publishes the result as the content description.
 */
package com.peldenia.dt.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar between setMin and setMax whose value is shown through a NumericTransformer
 * (as its content description).
 */
public class DiscreteSeekBar extends SeekBar {
    private int min;
    private int max = 100;
    private NumericTransformer transformer = new NumericTransformer() {
        @Override
        public int transform(int value) {
            return value;
        }
    };

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // min is still 0 here, so max becomes the base maximum read from the attributes.
        max = min + getMax();
    }

    public abstract static class NumericTransformer {
        public abstract int transform(int value);
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        this.transformer = transformer;
        // Publishes the current value at once under the new transformer; a null transformer leaves
        // the old description in place.
        showValue();
    }

    @Override
    public synchronized void setMin(int min) {
        // The range value is read under the old min and set again under the new one, so it stays
        // put: with min 0 and progress 30, setMin(10) gives base max 90 and base progress 20,
        // still showing 30.
        int value = this.min + getProgress();
        this.min = min;
        // Clamped to zero so a min above max gives an empty span rather than a negative maximum.
        super.setMax(Math.max(0, max - min));
        setProgress(value);
    }

    @Override
    public synchronized void setMax(int max) {
        this.max = max;
        super.setMax(Math.max(0, max - min));
    }

    /** value is clamped to [min, max]. */
    @Override
    public synchronized void setProgress(int value) {
        super.setProgress(value - min);
        showValue();
    }

    private void showValue() {
        if (transformer != null) {
            setContentDescription(String.valueOf(transformer.transform(min + getProgress())));
        }
    }
}
