/*
 * Adds relaId to CourseItem; Gson reads and writes it under the JSON key "relaid". The copying
 * constructor takes five inherited fields and leaves relaId null.
 */
package com.peldenia.dt.entities.patient3;

import com.google.gson.annotations.SerializedName;

public class CourseItemEdit extends CourseItem {

    @SerializedName("relaid")
    private String relaId;

    public CourseItemEdit() {
    }

    public String getRelaId() {
        return relaId;
    }

    public void setRelaId(String relaId) {
        this.relaId = relaId;
    }

    public CourseItemEdit(CourseItem courseItem) {
        this.courseid = courseItem.courseid;
        this.date = courseItem.date;
        this.type = courseItem.type;
        this.remark = courseItem.remark;
        this.photos = courseItem.photos;
    }
}
