/*
 * Read-only share content made of a title, body text, an image and a link, all plain strings with
 * getters only.
 */
package com.peldenia.dt.entities;

/**
 * 分享内容
 */
public class ShareInfoEntity {
    private String title;
    private String content;
    private String photo;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPhoto() {
        return photo;
    }

    public String getUrl() {
        return url;
    }
}
