/*
 * Callback for a tap on a live row, given the tapped item.
 */
package com.peldenia.dt.pages.live;

import com.peldenia.dt.entities.live.LiveV2;

public interface OnLiveClickListener {
    void onLiveClick(LiveV2 live);
}
