/*
 * Carries one course-of-illness record (id, date, type, remark, photo URLs, a numeric type and a
 * status) and passes it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, because a Parcel stores values by
 * position, not by name.
 */
package com.peldenia.dt.entities.patient3;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 病程记录
 */
public class CourseItem implements Parcelable {
    /**
     * Protected rather than private, so subclasses and classes in this package can read and set
     * these five fields directly.
     */
    protected String courseid;
    protected String date;
    protected String type;
    protected String remark;
    protected List<String> photos;
    private int coursetype;
    private String coursestatus;

    public CourseItem() {
    }

    /**
     * Reads back exactly in writeToParcel's order; a new field needs its read and write at
     * matching positions, or every later field is read shifted.
     */
    protected CourseItem(Parcel in) {
        courseid = in.readString();
        date = in.readString();
        type = in.readString();
        remark = in.readString();
        // A null list written by writeStringList comes back as null here, not as an empty list.
        photos = in.createStringArrayList();
        coursetype = in.readInt();
        coursestatus = in.readString();
    }

    public String getCourseid() {
        return courseid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public int getCoursetype() {
        return coursetype;
    }

    public String getCoursestatus() {
        return coursestatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseid);
        dest.writeString(date);
        dest.writeString(type);
        dest.writeString(remark);
        dest.writeStringList(photos);
        dest.writeInt(coursetype);
        dest.writeString(coursestatus);
    }

    public static final Creator<CourseItem> CREATOR = new Creator<CourseItem>() {
        @Override
        public CourseItem createFromParcel(Parcel in) {
            return new CourseItem(in);
        }

        @Override
        public CourseItem[] newArray(int size) {
            return new CourseItem[size];
        }
    };
}
