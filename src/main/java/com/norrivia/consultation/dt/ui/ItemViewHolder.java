/*
 * Holds the head image, delete control and name views of one list item. It gives every item a
 * fixed width of 52dp and a wrap-content height.
 */
package com.norrivia.consultation.dt.ui;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.norrivia.consultation.dt.R;
import com.norrivia.view.widget.AsyncImageView;

class ItemViewHolder extends RecyclerView.ViewHolder {

    public AsyncImageView head;
    public View delete;
    public TextView userName;

    public ItemViewHolder(View itemView) {
        super(itemView);
        // Converts 52dp to pixels with the display density; at a density of 2.0 this gives 104 px.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, itemView.getContext().getResources().getDisplayMetrics());
        head = (AsyncImageView) itemView.findViewById(R.id.head_image);
        delete = itemView.findViewById(R.id.delete);
        userName = (TextView) itemView.findViewById(R.id.text_name);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(layoutParams);
    }
}
