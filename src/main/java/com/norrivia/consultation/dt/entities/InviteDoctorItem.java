/*
 * Describes one invited doctor and lets it pass between Android components as a Parcelable.
 * writeToParcel writes the eight fields in a fixed order, and the Parcel constructor reads them
 * back in that same order. CREATOR calls that constructor, so the write order and the read order
 * must stay in step. Constants give the host marker and the three invitation status codes.
 */
package com.norrivia.consultation.dt.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class InviteDoctorItem implements Parcelable {

    /**
     * HOST is the String value to compare ishost against. Compare it with equals, not ==, because
     * ishost is a String.
     */
    public static final String HOST = "1";
    /**
     * A new item's status defaults to 0, which equals INVITE_WAIT, until a parsed or set value
     * replaces it.
     */
    public static final int INVITE_WAIT = 0;
    public static final int INVITE_ACCEPT = 1;
    public static final int INVITE_REJECT = 2;

    private String ishost;
    private String headphoto;
    private int doctorid;
    private String hospname;
    private String name;
    private String title;
    private String deptname;
    private int status;//0 未接受；1已接受；2已拒绝；

    public String getIshost() {
        return ishost;
    }

    public void setIshost(String ishost) {
        this.ishost = ishost;
    }

    public String getHeadphoto() {
        return headphoto;
    }

    public void setHeadphoto(String headphoto) {
        this.headphoto = headphoto;
    }

    public int getDoctorid() {
        return doctorid;
    }

    public void setDoctorid(int doctorid) {
        this.doctorid = doctorid;
    }

    public String getHospname() {
        return hospname;
    }

    public void setHospname(String hospname) {
        this.hospname = hospname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDeptname() {
        return deptname;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ishost);
        dest.writeString(this.headphoto);
        dest.writeInt(this.doctorid);
        dest.writeString(this.hospname);
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.deptname);
        dest.writeInt(this.status);
    }

    public InviteDoctorItem() {
    }

    protected InviteDoctorItem(Parcel in) {
        this.ishost = in.readString();
        this.headphoto = in.readString();
        this.doctorid = in.readInt();
        this.hospname = in.readString();
        this.name = in.readString();
        this.title = in.readString();
        this.deptname = in.readString();
        this.status = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild items and arrays from a Parcel. newArray returns an array of
     * nulls of the given size.
     */
    public static final Parcelable.Creator<InviteDoctorItem> CREATOR = new Parcelable.Creator<InviteDoctorItem>() {
        @Override
        public InviteDoctorItem createFromParcel(Parcel source) {
            return new InviteDoctorItem(source);
        }

        @Override
        public InviteDoctorItem[] newArray(int size) {
            return new InviteDoctorItem[size];
        }
    };
}
