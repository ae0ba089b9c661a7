/*
 * Callback for a sign-up tap, given the item and its position.
 */
package com.peldenia.dt.pages.live;

import com.peldenia.dt.entities.live.LiveV2;

interface OnSignClickListener {
    void onSign(LiveV2 live, int position);
}
