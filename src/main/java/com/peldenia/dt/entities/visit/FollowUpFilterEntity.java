/*
 * Bundles six string filter values for a follow-up list and makes them Parcelable so they can
 * travel in an Android Intent or Bundle. writeToParcel writes the fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.peldenia.dt.entities.visit;

import android.os.Parcel;
import android.os.Parcelable;

public class FollowUpFilterEntity implements Parcelable{

    private String startmonth;
    private String age;
    private String sex;
    private String templateid;
    private String isexception;
    private String isoverdue;


    public FollowUpFilterEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; since all six are strings, a
     * mismatch would not fail but would put values into the wrong fields, for example age landing
     * in startmonth.
     */
    protected FollowUpFilterEntity(Parcel in) {
        startmonth = in.readString();
        age = in.readString();
        sex = in.readString();
        templateid = in.readString();
        isexception = in.readString();
        isoverdue = in.readString();
    }

    /**
     * Android uses this static field to rebuild single instances and arrays when unparcelling.
     */
    public static final Creator<FollowUpFilterEntity> CREATOR = new Creator<FollowUpFilterEntity>() {
        @Override
        public FollowUpFilterEntity createFromParcel(Parcel in) {
            return new FollowUpFilterEntity(in);
        }

        @Override
        public FollowUpFilterEntity[] newArray(int size) {
            return new FollowUpFilterEntity[size];
        }
    };

    public String getStartmonth() {
        return startmonth;
    }

    public void setStartmonth(String startmonth) {
        this.startmonth = startmonth;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTemplateid() {
        return templateid;
    }

    public void setTemplateid(String templateid) {
        this.templateid = templateid;
    }

    public String getIsexception() {
        return isexception;
    }

    public void setIsexception(String isexception) {
        this.isexception = isexception;
    }

    public String getIsoverdue() {
        return isoverdue;
    }

    public void setIsoverdue(String isoverdue) {
        this.isoverdue = isoverdue;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor; a new field must go at the same
        // position in both.
        dest.writeString(startmonth);
        dest.writeString(age);
        dest.writeString(sex);
        dest.writeString(templateid);
        dest.writeString(isexception);
        dest.writeString(isoverdue);
    }
}
