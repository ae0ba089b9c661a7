/*
 * Adapter for editing subscribed tags, laid out as one flat list: a header, the subscribed items,
 * a second header, then the other items. Positions map onto the two lists by offset: subscribed
 * item i sits at i + 1 and other item j at the subscribed count + 2 + j. A tap moves an item
 * between the lists and flips its issubscribe flag. A long press starts a drag through the shared
 * ItemTouchHelper, which reports moves back through onItemMove. Both lists belong to the caller
 * and are changed in place.
 */
package com.peldenia.dt.pages.live.channel;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldenia.dt.entities.ChooseableLecturesEntity;
import com.peldenia.dt.pages.live.channel.helper.OnDragVHListener;
import com.peldenia.dt.pages.live.channel.helper.OnItemMoveListener;

import java.util.Collections;
import java.util.List;

/**
 * 订阅标签的编辑：上为已订阅（长按拖动排序，点按退订），下为可订阅（点按订阅）。
 * 视图类型：0 已订阅标题，1 已订阅标签，2 可订阅标题，3 可订阅标签。
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemMoveListener {
    private static final int TYPE_MY_HEADER = 0;
    private static final int TYPE_MY = 1;
    private static final int TYPE_OTHER_HEADER = 2;
    private static final int TYPE_OTHER = 3;

    private final Context context;
    private final ItemTouchHelper itemTouchHelper;
    /**
     * These are the caller's lists, changed directly, so the caller sees every move and reorder.
     */
    private final List<ChooseableLecturesEntity> myItems;
    private final List<ChooseableLecturesEntity> otherItems;
    private OnMyChannelItemClickListener onMyChannelItemClickListener;

    public ChannelAdapter(Context context, ItemTouchHelper helper, List<ChooseableLecturesEntity> myItems, List<ChooseableLecturesEntity> otherItems) {
        this.context = context;
        this.itemTouchHelper = helper;
        this.myItems = myItems;
        this.otherItems = otherItems;
    }

    /**
     * The contents are replaced but not the list objects, so the caller's references stay valid;
     * no notify call is made here, so the view updates only when the caller triggers it.
     */
    public void setNewData(List<ChooseableLecturesEntity> my, List<ChooseableLecturesEntity> other) {
        myItems.clear();
        otherItems.clear();
        if (my != null) {
            myItems.addAll(my);
        }
        if (other != null) {
            otherItems.addAll(other);
        }
    }

    public List<ChooseableLecturesEntity> getMyChannelItems() {
        return myItems;
    }

    public void setOnMyChannelItemClickListener(OnMyChannelItemClickListener listener) {
        onMyChannelItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 subscribed items, position 0 is the first header, 1 to 3 are subscribed, 4 is the
        // second header and 5 onward are the other items.
        if (position == 0) {
            return TYPE_MY_HEADER;
        }
        if (position <= myItems.size()) {
            return TYPE_MY;
        }
        return position == myItems.size() + 1 ? TYPE_OTHER_HEADER : TYPE_OTHER;
    }

    @Override
    public int getItemCount() {
        // Two header rows are always counted, so with both lists empty the count is 2.
        return myItems.size() + otherItems.size() + 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setPadding(16, 24, 16, 24);
        // Tags are centred and headers are start-aligned; only unsubscribed tags are grey.
        view.setGravity(viewType == TYPE_MY || viewType == TYPE_OTHER ? Gravity.CENTER : Gravity.START);
        view.setTextColor(viewType == TYPE_OTHER ? Color.GRAY : Color.BLACK);
        // Only subscribed tags get MyHolder, which can react to drag start and end; every other
        // row uses a plain anonymous holder.
        return viewType == TYPE_MY ? new MyHolder(view) : new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        switch (getItemViewType(position)) {
            case TYPE_MY_HEADER:
                view.setText("我的订阅（长按拖动排序，点击移除）");
                break;
            case TYPE_OTHER_HEADER:
                view.setText("点击添加订阅");
                break;
            case TYPE_MY:
                view.setText(myItems.get(position - 1).getLabelname());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read from the holder when tapped, not the one bound
                        // earlier, because moves since binding may have shifted the row.
                        int index = holder.getAdapterPosition() - 1;
                        // The listener receives the index before the item is removed.
                        if (onMyChannelItemClickListener != null) {
                            onMyChannelItemClickListener.onItemClick(v, index);
                        }
                        ChooseableLecturesEntity item = myItems.remove(index);
                        item.setIssubscribe("0");
                        // An unsubscribed tag goes to the top of the other list, while a newly
                        // subscribed one is appended to the end of the subscribed list.
                        otherItems.add(0, item);
                        // Everything is rebound because both sections and the second header shift.
                        notifyDataSetChanged();
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        itemTouchHelper.startDrag(holder);
                        // Returning true consumes the long press, so it does not also fire the
                        // click.
                        return true;
                    }
                });
                break;
            default:
                // An other-item index is the position minus the subscribed count minus the two
                // headers; for example, position 5 with 3 subscribed is index 0.
                view.setText(otherItems.get(position - myItems.size() - 2).getLabelname());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChooseableLecturesEntity item = otherItems.remove(holder.getAdapterPosition() - myItems.size() - 2);
                        item.setIssubscribe("1");
                        myItems.add(item);
                        notifyDataSetChanged();
                    }
                });
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // One is subtracted from both positions to skip the first header before swapping within
        // the subscribed list.
        Collections.swap(myItems, fromPosition - 1, toPosition - 1);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Receives the subscribed item's list index, counted without the header row.
     */
    public interface OnMyChannelItemClickListener {
        void onItemClick(View v, int position);
    }

    private static class MyHolder extends RecyclerView.ViewHolder implements OnDragVHListener {
        MyHolder(View itemView) {
            super(itemView);
        }

        /**
         * The row turns light grey while it is picked up for dragging and goes back to transparent
         * when dropped.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemFinish() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
