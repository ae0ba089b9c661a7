/*
 * Circle list entry that Gson fills from the JSON keys named by @SerializedName and that Android
 * can pass between components as a Parcelable. writeToParcel and the Parcel constructor move the
 * same five fields in the same order. CREATOR exposes that constructor so the platform can rebuild
 * instances.
 */
package com.peldenia.dt.entities.doctorcircle;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HotCircleEntity implements Parcelable{

    /**
     * An int here, but a String in MyCircleEntity under the same JSON key. The initializer runs in
     * both constructors, so if the key is absent the value stays 0.
     */
    @SerializedName("team_atmosphere")
    private int teamAtmosphere = 0;
    @SerializedName("circleurl")
    private String circleUrl;
    @SerializedName("team_desc")
    private String teamDesc;
    @SerializedName("team_name")
    private String teamName;
    @SerializedName("pic_name")
    private String picName;

    public int getTeamAtmosphere() {
        return teamAtmosphere;
    }

    public void setTeamAtmosphere(int teamAtmosphere) {
        this.teamAtmosphere = teamAtmosphere;
    }

    public String getCircleUrl() {
        return circleUrl;
    }

    public void setCircleUrl(String circleUrl) {
        this.circleUrl = circleUrl;
    }

    public String getTeamDesc() {
        return teamDesc;
    }

    public void setTeamDesc(String teamDesc) {
        this.teamDesc = teamDesc;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    /* 此处为序列化参数*/
    protected HotCircleEntity(Parcel in) {
        // Reads must follow writeToParcel's order exactly: one int, then four strings. Swapping
        // two string reads would put values into the wrong fields without any error.
        this.teamAtmosphere = in.readInt();
        this.circleUrl = in.readString();
        this.teamDesc = in.readString();
        this.teamName = in.readString();
        this.picName = in.readString();
    }

    /**
     * Gson uses this constructor when it is present, which lets the teamAtmosphere initializer
     * take effect.
     */
    public HotCircleEntity() {
    }

    @Override
    public int describeContents() {
        // 0 tells the platform that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor. A new field has to be
        // added at the same position in both.
        dest.writeInt(this.teamAtmosphere);
        dest.writeString(this.circleUrl);
        dest.writeString(this.teamDesc);
        dest.writeString(this.teamName);
        dest.writeString(this.picName);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
     * Parcel. newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<HotCircleEntity> CREATOR = new Parcelable.Creator<HotCircleEntity>() {
        @Override
        public HotCircleEntity createFromParcel(Parcel source) {
            return new HotCircleEntity(source);
        }

        @Override
        public HotCircleEntity[] newArray(int size) {
            return new HotCircleEntity[size];
        }
    };
}
