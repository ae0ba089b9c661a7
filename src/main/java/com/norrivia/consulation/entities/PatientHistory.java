/*
 * One medical record that can be sent as a Parcelable. Its pictures list is written after five
 * string fields and read back in the same order.
 */
package com.norrivia.consulation.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 诊断史（病历）一条：就诊日期、医院、科室、内容、图片
 */
public class PatientHistory implements Parcelable {
    private String rid;
    private String date;
    private String hospital;
    private String department;
    private String content;
    /**
     * Starts empty, so a newly built record never returns null pictures.
     */
    private ArrayList<String> pictures = new ArrayList<>();

    public PatientHistory() {
    }

    protected PatientHistory(Parcel in) {
        rid = in.readString();
        date = in.readString();
        hospital = in.readString();
        department = in.readString();
        content = in.readString();
        // Replaces the default list with what the parcel holds; createStringArrayList returns null
        // if a null list was written.
        pictures = in.createStringArrayList();
    }

    public String getDate() {
        return date;
    }

    public String getHospital() {
        return hospital;
    }

    public String getDepartment() {
        return department;
    }

    public String getContent() {
        return content;
    }

    /**
     * A null field gives a new empty list that is not stored.
     */
    public ArrayList<String> getPictures() {
        return pictures == null ? new ArrayList<String>() : pictures;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rid);
        dest.writeString(date);
        dest.writeString(hospital);
        dest.writeString(department);
        dest.writeString(content);
        // Writes through getPictures, so a null field goes out as an empty list and reads back as
        // an empty list, not null.
        dest.writeStringList(getPictures());
    }

    public static final Creator<PatientHistory> CREATOR = new Creator<PatientHistory>() {
        @Override
        public PatientHistory createFromParcel(Parcel in) {
            return new PatientHistory(in);
        }

        @Override
        public PatientHistory[] newArray(int size) {
            return new PatientHistory[size];
        }
    };
}
