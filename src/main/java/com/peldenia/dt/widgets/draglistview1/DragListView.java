/*
 * ListView that moves an item by long press and release. The long-click handler marks the item and
 * dims its row, onTouchEvent swallows the touch events that follow, and on finger-up it asks a
 * DragListAdapter to move the item to the row under the finger. Nothing moves during the drag;
 * only the release point counts.
 */
package com.peldenia.dt.widgets.draglistview1;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 长按一项后拖动，松手处即为它的新位置
 */
public class DragListView extends ListView {

    private int dragPosition = INVALID_POSITION;

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw ListView position is kept and later passed to move unchanged, as is the
                // release position.
                dragPosition = position;
                view.setAlpha(0.5f);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            int from = dragPosition;
            // Cleared before the move so later touches return to normal handling even when move
            // returns early.
            dragPosition = INVALID_POSITION;
            // Restores every visible child, since the dimmed view itself is not kept.
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setAlpha(1f);
            }
            // A cancel, a release over no row, or another adapter type only restores opacity.
            if (action == MotionEvent.ACTION_UP && to != INVALID_POSITION && getAdapter() instanceof DragListAdapter) {
                ((DragListAdapter) getAdapter()).move(from, to);
            }
        }
        return true;
    }
}
