/*
 * A framework Chronometer set to count down from a base time in the future. Its tick listener is
 * wrapped so that callers receive this subclass rather than the framework type.
 */
package com.norrivia.consulation.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 倒计时：基准时间在将来，每秒显示剩余时间并通知监听者
 */
public class Chronometer extends android.widget.Chronometer {

    public interface OnChronometerTickListener {
        void onChronometerTick(Chronometer chronometer);
    }

    public Chronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setCountDown exists only from API level 24, so this constructor needs at least that
        // level.
        setCountDown(true);
    }

    public void setOnChronometerTickListener(final OnChronometerTickListener listener) {
        // The wrapper adapts the framework callback and passes this subclass to the caller's
        // listener.
        super.setOnChronometerTickListener(new android.widget.Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(android.widget.Chronometer chronometer) {
                listener.onChronometerTick(Chronometer.this);
            }
        });
    }
}
