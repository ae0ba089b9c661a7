/*
 * Mutable id-and-name pair that can be sent through a Parcel; unlike Disease it has setters, so a
 * no-arg instance can be filled in later.
 */
package com.peldenia.dt.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选中的医院：id 与名称
 */
public class Hospital implements Parcelable {
    private String id;
    private String name;

    public Hospital() {
    }

    /**
     * Reads id then name, the order writeToParcel writes them; swapping either side swaps the two
     * values.
     */
    protected Hospital(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed and come back as null.
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<Hospital> CREATOR = new Creator<Hospital>() {
        @Override
        public Hospital createFromParcel(Parcel source) {
            return new Hospital(source);
        }

        @Override
        public Hospital[] newArray(int size) {
            return new Hospital[size];
        }
    };
}
