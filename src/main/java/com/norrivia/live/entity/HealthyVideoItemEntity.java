/*
 * Read-only holder of a video id, which is used to start playback.
 */
package com.norrivia.live.entity;

/**
 * 健康视频条目
 */
public class HealthyVideoItemEntity {
    private String videoid;

    public String getVideoid() {
        return videoid;
    }
}
