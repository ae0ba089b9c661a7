/*
 * A drop-down popup holding a four-column grid of categories. show passes the current position and
 * the list to TabPopAdapter and opens below the anchor; a tap dismisses the popup and then
 * forwards the position and entity to the listener given to the constructor.
 */
package com.peldenia.dt.pages.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.peldenia.dt.entities.live.LiveVideoCategory;
import com.peldenia.dt.pages.home.adapter.TabPopAdapter;

import java.util.List;

/**
 * 学习页的分类弹窗：列出全部分类，标出当前页，点选后关闭并转到该分类
 */
public class HomeTabPopupWindow extends android.widget.PopupWindow {
    private final TabPopAdapter adapter;

    public HomeTabPopupWindow(Context context, final OnItemClickListener listener) {
        super(context);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new TabPopAdapter(context, new TabPopAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, LiveVideoCategory entity) {
                // The popup is dismissed before the callback, so the listener runs with it already
                // closed.
                dismiss();
                listener.onItemClick(position, entity);
            }
        });
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Together with outside-touchable and focusable, a background lets a tap outside or the
        // Back key dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void show(View anchor, int currentPos, List<LiveVideoCategory> data) {
        // The data is replaced on each call, so the same window can be shown again with a new
        // list.
        adapter.setData(currentPos, data);
        showAsDropDown(anchor);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, LiveVideoCategory entity);
    }
}
