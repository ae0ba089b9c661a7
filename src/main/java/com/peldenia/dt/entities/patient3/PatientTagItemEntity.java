/*
 * Holds a patient tag from a case file or the tag list and can be passed between components as a
 * Parcelable, or turned into a local PatientTagItem bound to a given doctor.
 */
package com.peldenia.dt.entities.patient3;

import android.os.Parcel;
import android.os.Parcelable;

import com.peldenia.dt.entities.orm.PatientTagItem;

/**
 * 病历上的患者标签
 */
public class PatientTagItemEntity implements Parcelable {
    public String tagid;
    public String tagname;
    /** 标签下患者数量 (the tag list sends it; a case file's tags have none) */
    public int num;

    public PatientTagItemEntity() {
    }

    /**
     * Only tagid and tagname are read, matching writeToParcel, so num is 0 on any instance rebuilt
     * from a Parcel.
     */
    protected PatientTagItemEntity(Parcel in) {
        tagid = in.readString();
        tagname = in.readString();
    }

    public String getTagname() {
        return tagname;
    }

    /** 转为当前医生的本地标签 */
    public PatientTagItem convert(String currentUserId) {
        PatientTagItem item = new PatientTagItem();
        item.tagid = tagid;
        item.tagname = tagname;
        // Copied as is, so a tag that went through a Parcel gives num 0.
        item.num = num;
        item.currentUserId = currentUserId;
        return item;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagid);
        dest.writeString(tagname);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PatientTagItemEntity> CREATOR = new Creator<PatientTagItemEntity>() {
        @Override
        public PatientTagItemEntity createFromParcel(Parcel in) {
            return new PatientTagItemEntity(in);
        }

        @Override
        public PatientTagItemEntity[] newArray(int size) {
            return new PatientTagItemEntity[size];
        }
    };
}
