/*
 * A read-only video record: row id, name, category name, cover image link, doctor name, pay flag,
 * status, type and watch count. Every value, including isPay and watchNum, is a string, so flags
 * and counts need parsing before use.
 */
package com.peldenia.dt.entities.live;

/**
 * 视频
 */
public class LiveVideoDetail {
    private String rowId;
    private String name;
    private String categoryName;
    private String coverImgUrl;
    private String doctorName;
    private String isPay;
    private String status;
    private String type;
    private String watchNum;

    public String getRowId() {
        return rowId;
    }

    public String getName() {
        return name;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getIsPay() {
        return isPay;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getWatchNum() {
        return watchNum;
    }
}
