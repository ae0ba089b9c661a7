/*
 * Read-only triple of photo, url and settime strings; settime is text and is not parsed here.
 */
package com.peldenia.dt.entities;

/**
 * 启动页广告
 */
public class PhotoEntity {
    private String photo;
    private String url;
    private String settime;

    public String getPhoto() {
        return photo;
    }

    public String getUrl() {
        return url;
    }

    public String getSettime() {
        return settime;
    }
}
