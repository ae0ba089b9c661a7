/*
 * Draws a vertical strip of the letters A to Z plus '#' and turns touches on it into letter
 * selections. The letter views are created during layout, once the inner column has a height to
 * size their text from. Every touch event is consumed here. Press and drag report the letter under
 * the finger to OnLetterSelectListener. Release or cancel reports onLetterCanceled and restores
 * the transparent background.
 */
package com.peldenia.dt.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldenia.dt.R;

/**
 * ListViewLetterIndicator
 * 列表右侧字母指示器
 */
public class ListViewLetterIndicator extends LinearLayout {
    /**
     * 27 entries; the touch mapping uses the last one, '#', as the catch-all for touches below the
     * strip.
     */
    private static final String INDICATOR = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private int mIndex;

    /**
     * Cleared while a finger is down, and set back to true 100 ms after release or cancel.
     */
    private boolean scrollable = true;
    private LinearLayout llMain;
    private OnLetterSelectListener onLetterSelectListener;

    public ListViewLetterIndicator(Context context) {
        this(context, null);
    }

    public ListViewLetterIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        llMain = new LinearLayout(getContext());
        llMain.setOrientation(VERTICAL);
        llMain.setGravity(Gravity.CENTER);
        int width = (int) getResources().getDimension(R.dimen.letter_indicator_width);
        // The inner column holds the letter views, with a fixed width taken from resources and the
        // full height of this view.
        addView(llMain, width, LayoutParams.MATCH_PARENT);
    }

    public void setOnLetterSelectListener(OnLetterSelectListener onLetterSelectListener) {
        this.onLetterSelectListener = onLetterSelectListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs on every layout pass, but initView only adds letters while the column does not hold
        // exactly 27 children. Once built, the letters keep the text size computed at that time.
        initView();
    }

    private void initView() {
        int childCount = llMain.getChildCount();
        if (childCount != INDICATOR.length()) {
            int h = llMain.getHeight();
            // The column height is split into 33 slots (27 letters plus 6), and one slot becomes
            // the text size in pixels; for example, a 990 px column gives 30 px letters. The
            // division is on ints, so floor changes nothing.
            int textHeight = (int) Math.floor(h / (INDICATOR.length() + 6));
            // One params object is shared by all the letters, and each keeps its own wrap-content
            // size.
            LinearLayout.LayoutParams llpText = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < INDICATOR.length(); i++) {
                String str = String.valueOf(INDICATOR.charAt(i));
                TextView tvIndicator = new TextView(getContext());
                tvIndicator.setText(str);
                tvIndicator.setIncludeFontPadding(false);
                tvIndicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
                tvIndicator.setTextColor(getResources().getColor(R.color.letter_indicator_text_normal));
                llMain.addView(tvIndicator, llpText);
            }
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // handle touch events
        int offset;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The highlight background is set only on press; the press then shares the
                // selection code below.
                setBackgroundColor(getResources().getColor(R.color.letter_indicator_background));
                // no break here
            case MotionEvent.ACTION_MOVE:
                scrollable = false;
                float y = ev.getY();
                offset = 0;
                // Finds the child whose vertical span contains y. A touch above the first letter,
                // or in a gap, leaves offset at 0, which is 'A'.
                for (int i = 0; i < INDICATOR.length(); i++) {
                    TextView view = (TextView) llMain.getChildAt(i);
                    float viewTop = view.getTop();
                    int viewHeight = view.getHeight();
                    if (viewTop <= y && viewHeight + viewTop > y) {
                        offset = i;
                        break;
                    }
                }
                TextView view = (TextView) llMain.getChildAt(INDICATOR.length() - 1);
                float top = view.getTop();
                // Anything below the top of '#' maps to '#', including touches below the strip.
                if (y > top) {
                    offset = INDICATOR.length() - 1;
                }
                char indicator = INDICATOR.charAt(offset);
                if (onLetterSelectListener != null) {
                    // Called on every move event, even when the letter has not changed.
                    onLetterSelectListener.onLetterSelected(indicator);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The flag is restored after a 100 ms delay rather than at once.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollable = true;
                    }
                }, 100);
                if (onLetterSelectListener != null) {
                    onLetterSelectListener.onLetterCanceled();
                }
                setBackgroundColor(getResources().getColor(R.color.letter_indicator_transparent));
                break;
            default:
                break;
        }
        // Returns true for every action and never calls super, so the letter views themselves
        // never receive touches.
        return true;
    }

    /**
     * 监听器
     */
    public interface OnLetterSelectListener {
        /**
         * 当字母选择后
         *
         * @param letter
         */
        void onLetterSelected(char letter);

        /**
         * 当字母取消选择
         */
        void onLetterCanceled();

    }
}
