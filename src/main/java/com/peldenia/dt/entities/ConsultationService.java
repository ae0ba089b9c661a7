/*
 * Holds consultation settings (an open flag, a disease list and three price strings) and can
 * travel through an Android Parcel. writeToParcel and the Parcel constructor handle the fields in
 * the same order: isopen, diseases, price, openentrust, entrustprice. CREATOR rebuilds instances
 * through that constructor, so the two methods together define the wire format.
 */
package com.peldenia.dt.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ConsultationService implements Parcelable {
    private String isopen;
    /**
     * Starts as an empty list, so getDiseases is non-null unless setDiseases stores null.
     */
    private List<Disease> diseases = new ArrayList<>();

    public ConsultationService() {
    }

    public String getIsopen() {
        return isopen;
    }

    public void setIsopen(String isopen) {
        this.isopen = isopen;
    }

    public List<Disease> getDiseases() {
        return diseases;
    }

    public void setDiseases(List<Disease> diseases) {
        this.diseases = diseases;
    }
    private String price;//	现价
    private String openentrust;// 院外开放
    private String entrustprice;// 院外现价

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOpenentrust() {
        return openentrust;
    }

    public void setOpenentrust(String openentrust) {
        this.openentrust = openentrust;
    }

    public String getEntrustprice() {
        return entrustprice;
    }

    public void setEntrustprice(String entrustprice) {
        this.entrustprice = entrustprice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.isopen);
        // Writes the list as typed Parcelable entries, which the constructor reads back with
        // Disease.CREATOR; a null list comes back as null.
        dest.writeTypedList(this.diseases);
        // A new field must go at the same position here and in the Parcel constructor, or every
        // later string is read into the wrong field.
        dest.writeString(this.price);
        dest.writeString(this.openentrust);
        dest.writeString(this.entrustprice);
    }

    protected ConsultationService(Parcel in) {
        this.isopen = in.readString();
        // createTypedArrayList builds a new list that replaces the default empty one.
        this.diseases = in.createTypedArrayList(Disease.CREATOR);
        this.price = in.readString();
        this.openentrust = in.readString();
        this.entrustprice = in.readString();

    }

    public static final Parcelable.Creator<ConsultationService> CREATOR = new Parcelable.Creator<ConsultationService>() {
        @Override
        public ConsultationService createFromParcel(Parcel source) {
            return new ConsultationService(source);
        }

        @Override
        public ConsultationService[] newArray(int size) {
            return new ConsultationService[size];
        }
    };
}
