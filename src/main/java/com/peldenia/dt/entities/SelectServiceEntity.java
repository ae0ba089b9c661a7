/*
 * A service duration option holding type and duration strings. It is Parcelable, so Android
 * components can pass it along: the parcel constructor, writeToParcel and CREATOR together rebuild
 * a copy with the same two values.
 */
package com.peldenia.dt.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 可选的服务时长
 */
public class SelectServiceEntity implements Parcelable {
    private String type;
    private String duration;

    public SelectServiceEntity() {
    }

    /**
     * Reads in the same order writeToParcel writes, type then duration. Swapping the order on
     * either side would put each value into the other field.
     */
    protected SelectServiceEntity(Parcel in) {
        type = in.readString();
        duration = in.readString();
    }

    public String getType() {
        return type;
    }

    public String getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(duration);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild single instances and
     * arrays from a parcel.
     */
    public static final Creator<SelectServiceEntity> CREATOR = new Creator<SelectServiceEntity>() {
        @Override
        public SelectServiceEntity createFromParcel(Parcel in) {
            return new SelectServiceEntity(in);
        }

        @Override
        public SelectServiceEntity[] newArray(int size) {
            return new SelectServiceEntity[size];
        }
    };
}
