package com.chad.library.adapter.base.entity;

/**
 * Stand-in for the item-type interface of the BaseRecyclerViewAdapterHelper library 2.x, which no
 * registry serves: an adapter item that tells its view type.
 */
public interface MultiItemEntity {
    int getItemType();
}
