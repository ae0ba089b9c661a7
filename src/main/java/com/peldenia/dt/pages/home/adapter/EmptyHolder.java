/*
 * Holds the empty-state row of the home list and sets its fixed message text once, when the holder
 * is created.
 */
package com.peldenia.dt.pages.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.peldenia.dt.R;

public class EmptyHolder extends RecyclerView.ViewHolder {

    public EmptyHolder(View itemView) {
        super(itemView);
        TextView message = (TextView) itemView.findViewById(R.id.tv_empty_msg);

        message.setText("目前没有待处理的订单消息噢！");
    }
}
