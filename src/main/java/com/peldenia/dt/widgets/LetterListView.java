/*
 * A narrow vertical strip of the letters A–Z plus "#" that turns a touch position into a letter.
 * onDraw gives each letter an equal slot of the height. dispatchTouchEvent maps the touch Y to the
 * same slot, reports a letter to both listeners when it changes, and resets and reports a cancel
 * on any other action.
 */
package com.peldenia.dt.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表右侧的字母栏：按住或滑过时报告所在字母，松开时取消
 */
public class LetterListView extends View {
    /**
     * 27 entries. Their order fixes both the drawing slots and the touch mapping.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private OnLetterSelectListener onLetterSelectListener;
    /**
     * Index of the last reported letter; -1 means none, so the next down event always reports.
     */
    private int choose = -1;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public interface OnLetterSelectListener {
        void onLetterSelected(String letter);

        void onLetterCanceled();
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        onTouchingLetterChangedListener = listener;
    }

    public void setOnLetterSelectListener(OnLetterSelectListener listener) {
        onLetterSelectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is always 24 dp whatever the parent offers; only the height follows the
        // parent's spec.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slot. For example, a 540 px view gives 20 px slots, and the
        // baseline sits 0.8 of the way down each slot (16 px for "A").
        float slot = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, slot * i + slot * 0.8f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Same slot mapping as drawing. For example, y = 100 with height 540 gives 100 / 540 × 27
        // = 5, which is "F".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Clamped so drags above or below the view report "A" or "#" instead of going out of
        // range.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Repeated moves inside one slot do not notify again.
                if (index != choose) {
                    choose = index;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (onLetterSelectListener != null) {
                        onLetterSelectListener.onLetterSelected(LETTERS[index]);
                    }
                }
                break;
            // Up, cancel and every other action clear the choice, so the next touch reports again.
            default:
                choose = -1;
                if (onLetterSelectListener != null) {
                    onLetterSelectListener.onLetterCanceled();
                }
                break;
        }
        // Consuming every event keeps this view receiving the whole gesture; onTouchEvent and
        // touch listeners are bypassed.
        return true;
    }
}
