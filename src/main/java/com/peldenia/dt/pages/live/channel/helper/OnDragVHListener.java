/*
 * Callback pair signalled when an item becomes selected and when that interaction finishes.
 */
package com.peldenia.dt.pages.live.channel.helper;

public interface OnDragVHListener {

    /**
     * Item被选中时触发
     */
    void onItemSelected();

    void onItemFinish();
}
