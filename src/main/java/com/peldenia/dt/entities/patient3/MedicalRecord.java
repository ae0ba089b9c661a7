/*
 * Request body for submitting a course record; it is write-only, with setters and no getters, and
 * photos is one string rather than a list.
 */
package com.peldenia.dt.entities.patient3;

/**
 * 病程记录（提交）
 */
public class MedicalRecord {
    private String relaid;
    private String type;
    private String date;
    private String remark;
    private String photos;

    public void setRelaid(String relaid) {
        this.relaid = relaid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }
}
