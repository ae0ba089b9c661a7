/*
 * Holds one phone-call record as three strings (talk time, price, start time) and makes it a
 * Parcelable so Android can pass it between components. writeToParcel and the Parcel constructor
 * must handle the fields in the same order: talktime, then price, then starttime. CREATOR is the
 * entry point the platform uses to rebuild instances.
 */
package com.peldenia.dt.entities.phone;

import android.os.Parcel;
import android.os.Parcelable;

public class PhonerecordsBean implements Parcelable{


    /**
     * talktime : 94
     * price : 4.0000
     * starttime : 2015-08-28 16:10:28
     */

    private String talktime;
    private String price;

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    private String starttime;

    public String getTalktime() {
        return talktime;
    }

    public void setTalktime(String talktime) {
        this.talktime = talktime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor. Reordering a field on
        // one side only, or adding one there, shifts every later value into the wrong field.
        dest.writeString(this.talktime);
        dest.writeString(this.price);
        dest.writeString(this.starttime);
    }

    public PhonerecordsBean() {
    }

    protected PhonerecordsBean(Parcel in) {
        this.talktime = in.readString();
        this.price = in.readString();
        this.starttime = in.readString();
    }

    public static final Parcelable.Creator<PhonerecordsBean> CREATOR = new Parcelable.Creator<PhonerecordsBean>() {
        @Override
        public PhonerecordsBean createFromParcel(Parcel source) {
            return new PhonerecordsBean(source);
        }

        @Override
        public PhonerecordsBean[] newArray(int size) {
            return new PhonerecordsBean[size];
        }
    };
}
