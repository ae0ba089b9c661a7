/*
 * Holds one pending item for a doctor: order and patient details, status flags, the last message
 * and several times. It is Parcelable. writeToParcel and the Parcel constructor handle 18 of the
 * 22 fields in the same order. serviceType, lastChatInfo, unReadNum and unreadNumber are not
 * written, so they come back null after a parcel round trip. setDate also copies the date into
 * lastChatTime.
 */
package com.peldenia.dt.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class DoctorUpcomingEntiry implements Parcelable {

    private String serviceType;
    private String lastChatInfo;
    /**
     * unReadNum and unreadNumber are two independent fields with separate accessors; setting one
     * does not change the other.
     */
    private String unReadNum;
    private String currenttime;
    private String orderid;
    private String patientid;
    private String patientname;
    private String patientphoto;
    private String servicedetailid;
    private String date;
    private String status;
    private String ischat;
    private String code;
    /**
     * Kept as a CharSequence so styled text can be held. It is written with
     * TextUtils.writeToParcel and rebuilt with TextUtils.CHAR_SEQUENCE_CREATOR, which restore the
     * spans that TextUtils supports.
     */
    private CharSequence msg;
    private String patientage;
    private String patientsex;
    private String agentid;
    private String lastChatTime;
    private String iscreatebyself;
    private String endtime;
    private String msgTime;
    private String unreadNumber;

    public String getIschat() {
        return ischat;
    }

    public void setIschat(String ischat) {
        this.ischat = ischat;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getLastChatTime() {
        return lastChatTime;
    }

    public void setLastChatTime(String lastChatTime) {
        this.lastChatTime = lastChatTime;
    }

    public String getAgentid() {
        return agentid;
    }

    public void setAgentid(String agentid) {
        this.agentid = agentid;
    }

    public String getPatientsex() {
        return patientsex;
    }

    public void setPatientsex(String patientsex) {
        this.patientsex = patientsex;
    }

    public String getPatientage() {
        return patientage;
    }

    public void setPatientage(String patientage) {
        this.patientage = patientage;
    }

    public CharSequence getMsg() {
        return msg;
    }

    public void setMsg(CharSequence msg) {
        this.msg = msg;
    }

    public String getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(String unReadNum) {
        this.unReadNum = unReadNum;
    }

    public String getPatientname() {
        return patientname;
    }

    public void setPatientname(String patientname) {
        this.patientname = patientname;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getCurrenttime() {
        return currenttime;
    }

    public void setCurrenttime(String currenttime) {
        this.currenttime = currenttime;
    }

    public String getPatientid() {
        return patientid;
    }

    public void setPatientid(String patientid) {
        this.patientid = patientid;
    }

    public String getPatientphoto() {
        return patientphoto;
    }

    public void setPatientphoto(String patientphoto) {
        this.patientphoto = patientphoto;
    }

    public String getDate() {
        return date;
    }

    /**
     * Setting date overwrites lastChatTime, so a value set earlier through setLastChatTime is
     * lost; call setDate first when both are needed.
     */
    public void setDate(String date) {
        this.date = date;
        setLastChatTime(date);
    }

    public String getServicedetailid() {
        return servicedetailid;
    }

    public void setServicedetailid(String servicedetailid) {
        this.servicedetailid = servicedetailid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIscreatebyself() {
        return iscreatebyself;
    }

    public void setIscreatebyself(String iscreatebyself) {
        this.iscreatebyself = iscreatebyself;
    }

    /**
     * Leaves every field null; callers fill the item through setters.
     */
    public DoctorUpcomingEntiry() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format: the Parcel constructor reads the same fields in the
        // same order, so adding or moving a field means changing both places, or later values
        // shift into the wrong fields.
        dest.writeString(currenttime);
        dest.writeString(orderid);
        dest.writeString(patientid);
        dest.writeString(patientname);
        dest.writeString(patientphoto);
        dest.writeString(servicedetailid);
        dest.writeString(date);

        dest.writeString(status);
        dest.writeString(ischat);
        dest.writeString(code);

        // msg is written through TextUtils rather than writeString so that its spans are kept
        // along with the text.
        TextUtils.writeToParcel(msg, dest, 0);

        dest.writeString(patientage);
        dest.writeString(patientsex);
        dest.writeString(agentid);
        dest.writeString(lastChatTime);
        dest.writeString(iscreatebyself);
        dest.writeString(endtime);
        dest.writeString(msgTime);
    }

    /**
     * Assigns fields directly rather than through setters, so setDate's copy into lastChatTime
     * does not run; lastChatTime takes its own written value.
     */
    protected DoctorUpcomingEntiry(Parcel in) {
        this.currenttime = in.readString();
        this.orderid = in.readString();
        this.patientid = in.readString();
        this.patientname = in.readString();
        this.patientphoto = in.readString();
        this.servicedetailid = in.readString();
        this.date = in.readString();
        this.status = in.readString();


        this.ischat = in.readString();
        this.code = in.readString();

        // Reads the CharSequence at the same position where writeToParcel placed it, between code
        // and patientage.
        this.msg = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);

        this.patientage = in.readString();
        this.patientsex = in.readString();
        this.agentid = in.readString();
        this.lastChatTime = in.readString();
        this.iscreatebyself = in.readString();
        this.endtime = in.readString();
        this.msgTime = in.readString();
    }

    /**
     * Rebuilds items through the Parcel constructor; newArray only allocates an array of nulls of
     * the requested size.
     */
    public static final Creator<DoctorUpcomingEntiry> CREATOR = new Creator<DoctorUpcomingEntiry>() {
        @Override
        public DoctorUpcomingEntiry createFromParcel(Parcel in) {
            return new DoctorUpcomingEntiry(in);
        }

        @Override
        public DoctorUpcomingEntiry[] newArray(int size) {
            return new DoctorUpcomingEntiry[size];
        }
    };

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }


    public String getLastChatInfo() {
        return lastChatInfo;
    }

    public void setLastChatInfo(String lastChatInfo) {
        this.lastChatInfo = lastChatInfo;
    }

    public String getUnreadNumber() {
        return unreadNumber;
    }

    public void setUnreadNumber(String unreadNumber) {
        this.unreadNumber = unreadNumber;
    }

}
