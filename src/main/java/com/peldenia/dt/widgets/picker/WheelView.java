/*
 * Vertical picker that draws the adapter's items as rows around currentItem and moves the
 * selection by dragging. Touch moves build up scrollOffset, which shifts every drawn row.
 * scrollItems turns each half row of offset into a whole step through setCurrentItem, which fires
 * the changing listeners, and keeps the remainder within half a row. Scrolling listeners hear once
 * when a drag starts and once when it ends, and release drops the offset so the wheel rests on
 * currentItem. When cyclic, indexes wrap at both ends for drawing, selecting and dragging.
 */
package com.peldenia.dt.widgets.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动切换当前项，松手时停在最近的一项
 */
public class WheelView extends View {

    private static final int TEXT_SIZE_SP = 18;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean isCyclic = false;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private int itemHeight;
    private float lastY;
    private float scrollOffset;
    private boolean isScrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float textSize = TEXT_SIZE_SP * context.getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        // Each row is twice the text size tall: at 18sp and a scaled density of 2, text is 36px
        // and a row 72px.
        itemHeight = (int) (textSize * 2);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Keeps the selection inside the new adapter's items, or 0 when it is empty, without
        // notifying listeners.
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            currentItem = Math.max(adapter.getItemsCount() - 1, 0);
        }
        // The measured width depends on the adapter's maximum length, so layout is redone.
        requestLayout();
        invalidate();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index out of range wraps round on a cyclic wheel and is ignored otherwise.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // The double modulo wraps negatives too: with 10 items, −1 becomes 9 and 12 becomes 2.
            index = ((index % count) + count) % count;
        }
        // Listeners hear only real changes, with old and new index.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int length = adapter == null ? 0 : adapter.getMaximumLength();
        // Reserves one text size per character of the longest item, at least two: 36px text and
        // length 4 give 144px plus padding.
        int width = (int) (textPaint.getTextSize() * Math.max(length, 2)) + getPaddingLeft() + getPaddingRight();
        // Height fits visibleItems rows: 5 rows of 72px give 360px plus padding.
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int centerY = getHeight() / 2;
        float x = getWidth() / 2f;
        // The two lines bound the selected row in the middle.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        // One extra row beyond each visible side is drawn so rows sliding in during a drag already
        // show: 5 visible rows give i from −3 to 3.
        int half = visibleItems / 2 + 1;
        // Ascent is negative, so subtracting half of descent plus ascent centers the text on
        // centerY; scrollOffset then moves every row with the finger.
        float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2 + scrollOffset;
        for (int i = -half; i <= half; i++) {
            // getItemText gives null before the first or after the last item of a non-cyclic
            // wheel, leaving those rows blank.
            String text = getItemText(currentItem + i);
            if (text != null) {
                // Only the selected row is black.
                textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
                canvas.drawText(text, x, baseline + i * itemHeight, textPaint);
            }
        }
    }

    private String getItemText(int index) {
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return null;
            }
            index = ((index % count) + count) % count;
        }
        return adapter.getItem(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps parents such as scroll views from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The start is reported on the first move, not on touch down, so a plain tap
                // reports no scroll.
                if (!isScrolling) {
                    isScrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // Dragging down adds positive offset, which scrollItems turns into steps towards
                // earlier items.
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                scrollItems();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dropping the remainder snaps the wheel onto currentItem, which scrollItems has
                // kept at the nearest row.
                scrollOffset = 0;
                invalidate();
                if (isScrolling) {
                    isScrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Moves the selection by whole items while the drag is more than half an item away.
     */
    private void scrollItems() {
        int count = adapter.getItemsCount();
        // Each turn trades one row height of offset for one step back: with 72px rows an offset of
        // 100 steps once and leaves 28. A non-cyclic wheel stops at the first item.
        while (scrollOffset > itemHeight / 2f && (isCyclic || currentItem > 0)) {
            scrollOffset -= itemHeight;
            // Stepping back from 0 on a cyclic wheel wraps to the last item.
            setCurrentItem(currentItem - 1 < 0 ? count - 1 : currentItem - 1);
        }
        // The same going forward; a non-cyclic wheel stops at the last item.
        while (scrollOffset < -itemHeight / 2f && (isCyclic || currentItem < count - 1)) {
            scrollOffset += itemHeight;
            setCurrentItem(currentItem + 1 >= count ? 0 : currentItem + 1);
        }
        float limit = itemHeight / 2f;
        // Offset left over at an end is clamped to half a row, so a non-cyclic wheel drags at most
        // half a row past its first or last item.
        scrollOffset = Math.max(-limit, Math.min(limit, scrollOffset));
    }
}
