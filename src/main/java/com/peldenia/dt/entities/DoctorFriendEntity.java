/*
 * Holds one doctor contact row: identifier strings, name, photo, hospital, and the count, text and
 * time of that contact's messages. Every value is kept as given, with no parsing or checks, and
 * each field is null until its setter runs.
 */
package com.peldenia.dt.entities;

public class DoctorFriendEntity {
    private String rid;
    private String doctoruserid;
    private String name;
    private String photo;
    private String groupid;
    private String relaid;
    private String hospname;
    /**
     * The count is kept as a string, so any arithmetic or comparison needs the caller to parse it,
     * and it may be null.
     */
    private String doctorMessageCount;
    /**
     * Typed as CharSequence rather than String, so a styled text object such as a Spanned can be
     * stored unchanged; callers that need a String must call toString.
     */
    private CharSequence doctorMessageDesc;
    /**
     * Stored as a free-form string; no time format is enforced here.
     */
    private String messageTime;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getDoctoruserid() {
        return doctoruserid;
    }

    public void setDoctoruserid(String doctoruserid) {
        this.doctoruserid = doctoruserid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getRelaid() {
        return relaid;
    }

    public void setRelaid(String relaid) {
        this.relaid = relaid;
    }

    public String getHospname() {
        return hospname;
    }

    public void setHospname(String hospname) {
        this.hospname = hospname;
    }

    public String getDoctorMessageCount() {
        return doctorMessageCount;
    }

    public void setDoctorMessageCount(String doctorMessageCount) {
        this.doctorMessageCount = doctorMessageCount;
    }

    public CharSequence getDoctorMessageDesc() {
        return doctorMessageDesc;
    }

    public void setDoctorMessageDesc(CharSequence doctorMessageDesc) {
        this.doctorMessageDesc = doctorMessageDesc;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }
}
