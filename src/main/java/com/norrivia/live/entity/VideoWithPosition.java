/*
 * Video id plus its list position. Only the id is used when starting playback.
 */
package com.norrivia.live.entity;

/**
 * 带列表位置的视频
 */
public class VideoWithPosition {
    private long id;
    private int position;

    public long getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }
}
