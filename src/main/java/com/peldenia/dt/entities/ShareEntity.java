/*
 * A read-only share payload: title, content, image, link, symptom text and brief-info text. It has
 * the same four fields as ShareInfoEntity plus two more, but does not inherit from it.
 */
package com.peldenia.dt.entities;

/**
 * 医生分享信息
 */
public class ShareEntity {
    private String title;
    private String content;
    private String photo;
    private String url;
    private String symptom;
    private String briefinfo;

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

    public String getSymptom() {
        return symptom;
    }

    public String getBriefinfo() {
        return briefinfo;
    }
}
