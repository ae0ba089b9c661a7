/*
 * Id-and-name pair that can cross a Parcel; writeToParcel and the Parcel constructor agree on the
 * order id, then name.
 */
package com.peldenia.dt.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 疾病
 */
public class Disease implements Parcelable {
    private String id;
    private String name;

    /**
     * Leaves both fields null; the class has no setters, so such an instance stays empty.
     */
    public Disease() {
    }

    protected Disease(Parcel in) {
        // Must stay in the same order as writeToParcel, or id and name swap.
        id = in.readString();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<Disease> CREATOR = new Creator<Disease>() {
        @Override
        public Disease createFromParcel(Parcel in) {
            return new Disease(in);
        }

        @Override
        public Disease[] newArray(int size) {
            return new Disease[size];
        }
    };
}
