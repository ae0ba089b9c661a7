/*
 * Holds the patient header of a case file and passes it between Android components as a
 * Parcelable. Gson reads the JSON key relaid into the field relaId through the SerializedName
 * annotation, so the Java name can differ from the wire name. The copy constructor gives an
 * independent instance for editing, and the Parcel constructor rebuilds one written by
 * writeToParcel.
 */
package com.peldenia.dt.entities.patient3;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 患者基本信息（病历头部）
 */
public class Patient implements Parcelable {
    private String patientid;
    /**
     * Without this annotation Gson would look for a key named relaId and leave the field null when
     * the JSON says relaid.
     */
    @SerializedName("relaid")
    private String relaId;
    private String name;
    private String gender;
    private String birthday;
    private String age;
    private String hospno;
    private String viscard;
    private String hasservice;

    public Patient() {
    }

    /**
     * Copies each of the nine fields, and since they are immutable Strings, setters called on the
     * copy never change the source. A null argument throws NullPointerException on the first read.
     * A new field must be added here too, or copies will lose it.
     */
    public Patient(Patient patient) {
        patientid = patient.patientid;
        relaId = patient.relaId;
        name = patient.name;
        gender = patient.gender;
        birthday = patient.birthday;
        age = patient.age;
        hospno = patient.hospno;
        viscard = patient.viscard;
        hasservice = patient.hasservice;
    }

    /**
     * Reads the nine strings in the same order writeToParcel writes them, so the two must stay in
     * step.
     */
    protected Patient(Parcel in) {
        patientid = in.readString();
        relaId = in.readString();
        name = in.readString();
        gender = in.readString();
        birthday = in.readString();
        age = in.readString();
        hospno = in.readString();
        viscard = in.readString();
        hasservice = in.readString();
    }

    public String getPatientid() {
        return patientid;
    }

    public String getRelaId() {
        return relaId;
    }

    public void setRelaId(String relaId) {
        this.relaId = relaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHospno() {
        return hospno;
    }

    public void setHospno(String hospno) {
        this.hospno = hospno;
    }

    public String getViscard() {
        return viscard;
    }

    public void setViscard(String viscard) {
        this.viscard = viscard;
    }

    public String getHasservice() {
        return hasservice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(patientid);
        dest.writeString(relaId);
        dest.writeString(name);
        dest.writeString(gender);
        dest.writeString(birthday);
        dest.writeString(age);
        dest.writeString(hospno);
        dest.writeString(viscard);
        dest.writeString(hasservice);
    }

    public static final Creator<Patient> CREATOR = new Creator<Patient>() {
        @Override
        public Patient createFromParcel(Parcel in) {
            return new Patient(in);
        }

        @Override
        public Patient[] newArray(int size) {
            return new Patient[size];
        }
    };
}
