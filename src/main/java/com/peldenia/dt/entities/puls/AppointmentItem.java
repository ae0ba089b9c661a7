/*
 * Holds one appointment record as strings: the appointment, doctor, patient and facility ids, the
 * patient's name, gender and age, the date, the time slot, the facility name and a status code. It
 * implements Parcelable so Android can pass it between components. The fields are public and also
 * have getters and setters, so either path reads and writes the same value. writeToParcel and the
 * Parcel constructor share one fixed order of eleven strings, CREATOR rebuilds instances through
 * that constructor, and toString dumps every field as text.
 */
package com.peldenia.dt.entities.puls;

import android.os.Parcel;
import android.os.Parcelable;

public class AppointmentItem implements Parcelable {

    /**
     * rowid : 552
     * personage : 20
     * reserveaddrid : xxxx
     * persongender : 女
     * reservedate : 2015-08-23
     * reserveinterval : 上午
     * status : 1
     */
    //预约ID
    public String rowid;
    //    医生ID
    public String agentid;
    //    患者ID
    public String patientid;
    //    患者名称
    public String personname;
    //    预约机构的id
    public String reserveaddrid;
    //    患者性别
    public String persongender;
    //    患者年龄
    public String personage;
    //    预约时间
    public String reservedate;
    //    时间段
    public String reserveinterval;
    //    预约机构名称
    public String reserveaddr;
    //    预约状态 0失败  1 预约(已预约)  2 确认(已接受)   3拒绝(已驳回)  4完成(已完成)
    public String status;

    /**
     * The accessors are plain pass-throughs with no checks. A null field stays null, and status
     * keeps whatever code was supplied without being checked against the 0 to 4 values listed
     * above.
     */
    public String getRowid() {
        return rowid;
    }

    public void setRowid(String rowid) {
        this.rowid = rowid;
    }

    public String getAgentid() {
        return agentid;
    }

    public void setAgentid(String agentid) {
        this.agentid = agentid;
    }

    public String getPatientid() {
        return patientid;
    }

    public void setPatientid(String patientid) {
        this.patientid = patientid;
    }

    public String getPersonname() {
        return personname;
    }

    public void setPersonname(String personname) {
        this.personname = personname;
    }

    public String getPersonage() {
        return personage;
    }

    public void setPersonage(String personage) {
        this.personage = personage;
    }

    public String getReservedate() {
        return reservedate;
    }

    public void setReservedate(String reservedate) {
        this.reservedate = reservedate;
    }

    public String getReserveinterval() {
        return reserveinterval;
    }

    public void setReserveinterval(String reserveinterval) {
        this.reserveinterval = reserveinterval;
    }

    public String getReserveaddr() {
        return reserveaddr;
    }

    public void setReserveaddr(String reserveaddr) {
        this.reserveaddr = reserveaddr;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPersongender() {
        return persongender;
    }

    public void setPersongender(String persongender) {
        this.persongender = persongender;
    }

    public String getReserveaddrid() {
        return reserveaddrid;
    }

    public void setReserveaddrid(String reserveaddrid) {
        this.reserveaddrid = reserveaddrid;
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order puts personage before reserveaddrid and persongender, which is not the
        // field declaration order. Only agreement with the reads in the Parcel constructor
        // matters, so a new field must go in at the same position on both sides.
        dest.writeString(this.rowid);
        dest.writeString(this.agentid);
        dest.writeString(this.patientid);
        dest.writeString(this.personname);
        dest.writeString(this.personage);
        dest.writeString(this.reserveaddrid);
        dest.writeString(this.persongender);
        dest.writeString(this.reservedate);
        dest.writeString(this.reserveinterval);
        dest.writeString(this.reserveaddr);
        dest.writeString(this.status);
    }

    public AppointmentItem() {
    }

    /**
     * Reads the eleven strings back in exactly the order writeToParcel wrote them. A null written
     * with writeString comes back as null.
     */
    protected AppointmentItem(Parcel in) {
        this.rowid = in.readString();
        this.agentid = in.readString();
        this.patientid = in.readString();
        this.personname = in.readString();
        this.personage = in.readString();
        this.reserveaddrid = in.readString();
        this.persongender = in.readString();
        this.reservedate = in.readString();
        this.reserveinterval = in.readString();
        this.reserveaddr = in.readString();
        this.status = in.readString();
    }

    /**
     * The platform looks up the static field named CREATOR to unparcel this type, so the name must
     * stay. newArray only allocates an array of nulls of the given size.
     */
    public static final Parcelable.Creator<AppointmentItem> CREATOR = new Parcelable.Creator<AppointmentItem>() {
        @Override
        public AppointmentItem createFromParcel(Parcel source) {
            return new AppointmentItem(source);
        }

        @Override
        public AppointmentItem[] newArray(int size) {
            return new AppointmentItem[size];
        }
    };

    @Override
    public String toString() {
        // Prints every field, with null ones shown as the text null, in parcel order rather than
        // declaration order.
        return "AppointmentItem{" +
                "rowid='" + rowid + '\'' +
                ", agentid='" + agentid + '\'' +
                ", patientid='" + patientid + '\'' +
                ", personname='" + personname + '\'' +
                ", personage='" + personage + '\'' +
                ", reserveaddrid='" + reserveaddrid + '\'' +
                ", persongender='" + persongender + '\'' +
                ", reservedate='" + reservedate + '\'' +
                ", reserveinterval='" + reserveinterval + '\'' +
                ", reserveaddr='" + reserveaddr + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
