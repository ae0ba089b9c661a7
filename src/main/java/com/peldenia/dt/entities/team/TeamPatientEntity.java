/*
 * Holds a patient shared within a team and passes it between Android components as a Parcelable.
 * Eight fields have getters only, while pinYin, firstPinYinChar and itemType have setters. Those
 * three can be filled in after creation and still survive a Parcel round trip, because
 * writeToParcel includes them.
 */
package com.peldenia.dt.entities.team;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 团队共享的患者
 */
public class TeamPatientEntity implements Parcelable {
    private String rid;
    private String agentid;
    private String shareid;
    private String name;
    private String sex;
    private String age;
    private String photo;
    private String remark;
    private String pinYin;
    private String firstPinYinChar;
    /**
     * Defaults to 0 until setItemType is called, and that 0 is also what a Parcel carries if it
     * was never set.
     */
    private int itemType;

    public TeamPatientEntity() {
    }

    /**
     * Reads the eleven values in writeToParcel's order, ten strings then one int; any change on
     * one side must be mirrored at the same position on the other.
     */
    protected TeamPatientEntity(Parcel in) {
        rid = in.readString();
        agentid = in.readString();
        shareid = in.readString();
        name = in.readString();
        sex = in.readString();
        age = in.readString();
        photo = in.readString();
        remark = in.readString();
        pinYin = in.readString();
        firstPinYinChar = in.readString();
        itemType = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<TeamPatientEntity> CREATOR = new Creator<TeamPatientEntity>() {
        @Override
        public TeamPatientEntity createFromParcel(Parcel in) {
            return new TeamPatientEntity(in);
        }

        @Override
        public TeamPatientEntity[] newArray(int size) {
            return new TeamPatientEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rid);
        dest.writeString(agentid);
        dest.writeString(shareid);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(age);
        dest.writeString(photo);
        dest.writeString(remark);
        dest.writeString(pinYin);
        dest.writeString(firstPinYinChar);
        dest.writeInt(itemType);
    }

    public String getRid() {
        return rid;
    }

    public String getAgentid() {
        return agentid;
    }

    public String getShareid() {
        return shareid;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Null until setPinYin runs, since no constructor fills it.
     */
    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getFirstPinYinChar() {
        return firstPinYinChar;
    }

    public void setFirstPinYinChar(String firstPinYinChar) {
        this.firstPinYinChar = firstPinYinChar;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
