/*
 * Opens the live detail screen for an entity. The detail travels in the intent, so the screen
 * shows it without fetching it again.
 */
package com.norrivia.live.app;

import android.content.Context;

import com.norrivia.live.entity.LiveDetailEntity;
import com.norrivia.live.ui.LiveDetailActivity;

/**
 * 进入直播间：直播中播放直播流，已结束的播放回放
 */
public class LiveIntent {

    public static void startLive(Context context, LiveDetailEntity entity) {
        context.startActivity(LiveDetailActivity.getStartIntent(context, entity));
    }
}
