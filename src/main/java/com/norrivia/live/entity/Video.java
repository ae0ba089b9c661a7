package com.norrivia.live.entity;

/**
 * 视频列表条目，time 为毫秒
 */
public class Video {
    private long id;
    private String title;
    private String coverUrl;
    private String userName;
    private String degree;
    private String organization;
    private long time;
    private long viewCount;
    private String videoUrl;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getDegree() {
        return degree;
    }

    public String getOrganization() {
        return organization;
    }

    public long getTime() {
        return time;
    }

    public long getViewCount() {
        return viewCount;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
