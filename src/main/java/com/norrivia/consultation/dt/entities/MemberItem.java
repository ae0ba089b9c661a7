/*
 * Describes one doctor member with selection and host flags, and can be passed between Android
 * components as a Parcelable. The Parcel constructor reads fields in the same order writeToParcel
 * writes them: six strings, then the two flags as bytes. CREATOR builds items through that
 * constructor. setSelect and setHost change the flags in place on the same object.
 */
package com.norrivia.consultation.dt.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberItem implements Parcelable {

    private String doctorname;
    private String subdeptname;
    private String hospital;
    private String headUrl;
    private String titlename;
    private String id;
    private boolean isSelect = false;//初始值为false
    private boolean isHost = false;//初始化为false

    public MemberItem() {
    }

    protected MemberItem(Parcel in) {
        this.doctorname = in.readString();
        this.subdeptname = in.readString();
        this.hospital = in.readString();
        this.headUrl = in.readString();
        this.titlename = in.readString();
        this.id = in.readString();
        // Each boolean is rebuilt from one byte, and any nonzero byte reads as true. This matches
        // the 1 or 0 written by writeToParcel.
        this.isSelect = in.readByte() != 0;
        this.isHost = in.readByte() != 0;
    }

    /**
     * Android looks up CREATOR to unparcel these items. newArray gives an array of nulls of the
     * requested size.
     */
    public static final Creator<MemberItem> CREATOR = new Creator<MemberItem>() {
        @Override
        public MemberItem createFromParcel(Parcel in) {
            return new MemberItem(in);
        }

        @Override
        public MemberItem[] newArray(int size) {
            return new MemberItem[size];
        }
    };

    public String getDoctorname() {
        return doctorname;
    }

    public void setDoctorname(String doctorname) {
        this.doctorname = doctorname;
    }

    public String getSubdeptname() {
        return subdeptname;
    }

    public void setSubdeptname(String subdeptname) {
        this.subdeptname = subdeptname;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getTitlename() {
        return titlename;
    }

    public void setTitlename(String titlename) {
        this.titlename = titlename;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isHost() {
        return isHost;
    }

    public void setHost(boolean host) {
        isHost = host;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.doctorname);
        dest.writeString(this.subdeptname);
        dest.writeString(this.hospital);
        dest.writeString(this.headUrl);
        dest.writeString(this.titlename);
        dest.writeString(this.id);
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHost ? (byte) 1 : (byte) 0);
    }
}
