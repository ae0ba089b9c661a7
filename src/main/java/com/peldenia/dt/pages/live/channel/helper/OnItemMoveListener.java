/*
 * Single callback reporting that an item moved from one position to another.
 */
package com.peldenia.dt.pages.live.channel.helper;

public interface OnItemMoveListener {

    void onItemMove(int fromPosition, int toPosition);
}
