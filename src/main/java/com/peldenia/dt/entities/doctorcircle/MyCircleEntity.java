/*
 * Circle entry similar to HotCircleEntity but with four string fields and no description, mapped
 * from JSON by @SerializedName and passed around as a Parcelable. writeToParcel writes the four
 * strings in field order, and the protected constructor reads them back in that same order.
 */
package com.peldenia.dt.entities.doctorcircle;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MyCircleEntity implements Parcelable {

    /**
     * A String here, unlike the int in HotCircleEntity under the same key, and without a default,
     * so it is null until set or parsed.
     */
    @SerializedName("team_atmosphere")
    private String teamAtmosphere;
    @SerializedName("circleurl")
    private String circleUrl;
    @SerializedName("team_name")
    private String teamName;
    @SerializedName("pic_name")
    private String picName;

    public String getTeamAtmosphere() {
        return teamAtmosphere;
    }

    public void setTeamAtmosphere(String teamAtmosphere) {
        this.teamAtmosphere = teamAtmosphere;
    }

    public String getCircleUrl() {
        return circleUrl;
    }

    public void setCircleUrl(String circleUrl) {
        this.circleUrl = circleUrl;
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

    /*Parcelable转换方法*/
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The protected constructor must read these four strings back in exactly this order, or
        // values land in the wrong fields.
        dest.writeString(this.teamAtmosphere);
        dest.writeString(this.circleUrl);
        dest.writeString(this.teamName);
        dest.writeString(this.picName);
    }

    public MyCircleEntity() {
    }

    protected MyCircleEntity(Parcel in) {
        // Mirrors writeToParcel's order: teamAtmosphere, circleUrl, teamName, then picName.
        this.teamAtmosphere = in.readString();
        this.circleUrl = in.readString();
        this.teamName = in.readString();
        this.picName = in.readString();
    }

    /**
     * Android finds this field by name when unparceling. createFromParcel delegates to the
     * protected constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<MyCircleEntity> CREATOR = new Parcelable.Creator<MyCircleEntity>() {
        @Override
        public MyCircleEntity createFromParcel(Parcel source) {
            return new MyCircleEntity(source);
        }

        @Override
        public MyCircleEntity[] newArray(int size) {
            return new MyCircleEntity[size];
        }
    };
}
