/*
 * Lets a ListView reorder rows by long press and drag. The long-click handler records the start
 * row, then onTouchEvent follows the row under the finger, reports each step through drag, and on
 * release reports the whole move through drop. Positions are counted after the header views, so
 * they index the adapter's data rather than list rows. The from field doubles as the dragging
 * flag: INVALID_POSITION sends touches to normal ListView handling.
 */
package com.peldenia.dt.widgets.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 可拖动排序的列表：长按一行开始拖动，手指所在的行为目标位置，松开时回调 drop(from, to)。
 */
public class DragSortListView extends ListView {

    public interface DragSortListener {
        void drag(int from, int to);

        void drop(int from, int to);

        void remove(int which);
    }

    private DragSortListener listener;
    private int from = INVALID_POSITION;
    private int to = INVALID_POSITION;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                from = position - getHeaderViewsCount();
                to = from;
                view.setPressed(true);
                return true;
            }
        });
    }

    public void setDragSortListener(DragSortListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (from == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        // Header rows, or gaps with no row under the finger, leave the target unchanged.
        if (position != INVALID_POSITION && position - getHeaderViewsCount() >= 0) {
            position -= getHeaderViewsCount();
            if (position != to && listener != null) {
                // Passes the previous and the new target, so each call is one step: dragging from
                // row 2 down over rows 3 and 4 gives drag(2, 3) then drag(3, 4).
                listener.drag(to, position);
            }
            to = position;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancel ends the drag without drop, so the listener only sees completed moves.
            if (listener != null && ev.getAction() == MotionEvent.ACTION_UP) {
                listener.drop(from, to);
            }
            from = INVALID_POSITION;
            to = INVALID_POSITION;
        }
        // Consuming every event while dragging keeps the list from scrolling or clicking under the
        // finger.
        return true;
    }
}
