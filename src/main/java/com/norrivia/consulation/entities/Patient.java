/*
 * A patient record that Android components can pass to each other as a Parcelable. The parcel
 * constructor reads the fields in exactly the order writeToParcel writes them: four strings, the
 * relation int, then two more strings.
 */
package com.norrivia.consulation.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会诊患者：编号、姓名、性别、生日、与就诊人的关系、资料完成度
 */
public class Patient implements Parcelable {
    private String rid;
    private String name;
    private String sex;
    private String birthday;
    private int relation;
    private String relationstring;
    private String integrity;

    /**
     * The no-arg constructor leaves all strings null and relation at 0.
     */
    public Patient() {
    }

    /**
     * Adding or reordering a field needs the same change here and in writeToParcel, or values
     * shift into the wrong fields.
     */
    protected Patient(Parcel in) {
        rid = in.readString();
        name = in.readString();
        sex = in.readString();
        birthday = in.readString();
        relation = in.readInt();
        relationstring = in.readString();
        integrity = in.readString();
    }

    public String getRid() {
        return rid;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getRelation() {
        return relation;
    }

    public String getRelationString() {
        return relationstring;
    }

    public String getIntegrity() {
        return integrity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rid);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(birthday);
        dest.writeInt(relation);
        dest.writeString(relationstring);
        dest.writeString(integrity);
    }

    /**
     * CREATOR is the static field Android looks up by name to rebuild Patient objects from a
     * parcel.
     */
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
