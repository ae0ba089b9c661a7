/*
 * Describes one patient entry in a message or visit list: order and service ids, patient details,
 * chat state and several time strings. Nearly all fields are strings passed through unchanged by
 * their accessors; getCatalogcode is the exception and turns a null or empty value into an empty
 * string. The class is Comparable on the long sorttag, so sorting a list of these with
 * Collections.sort or List.sort puts the highest sorttag first, and because that sort is stable,
 * entries with equal sorttag keep their prior order.
 */
package com.peldenia.dt.entities.visit;

import android.text.TextUtils;

/**
 * Two items with equal sorttag compare as 0, so a sorted set built on compareTo keeps only one of
 * them.
 */
public class PatientMessageItemEntity implements Comparable<PatientMessageItemEntity>{

    private String orderid;
    private String patientid;
    private String patientname;
    private String catalogcode;
    private String patientphoto;
    private String servicedetailid;
    private String date;
    private String status;
    private String patientage;
    private String patientsex;
    private String agentid;
    private String endtime;
    private String ischat;
    /**
     * Kept as text; no parsing or format check is done here.
     */
    private String lastChatTime;
    private String lastChatInfo;
    private String starttime;
    private String url;


    private String orderstatus;
    private String serviceorderid;
    private String appointmenttime;


    private String prompt;


    private String groupid;     // 群id

    public String getTalktime() {
        return talktime;
    }

    public void setTalktime(String talktime) {
        this.talktime = talktime;
    }

    private String talktime;

    private String intendtime;

    public String getRecipe() {
        return recipe;
    }

    public void setRecipe(String recipe) {
        this.recipe = recipe;
    }

    private String recipe;



    public String getIntendtime() {
        return intendtime;
    }

    public void setIntendtime(String intendtime) {
        this.intendtime = intendtime;
    }




    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getPatientid() {
        return patientid;
    }

    public void setPatientid(String patientid) {
        this.patientid = patientid;
    }

    public String getPatientname() {
        return patientname;
    }

    public void setPatientname(String patientname) {
        this.patientname = patientname;
    }

    public String getPatientphoto() {
        return patientphoto;
    }

    public void setPatientphoto(String patientphoto) {
        this.patientphoto = patientphoto;
    }

    public String getServicedetailid() {
        return servicedetailid;
    }

    public void setServicedetailid(String servicedetailid) {
        this.servicedetailid = servicedetailid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPatientage() {
        return patientage;
    }

    public void setPatientage(String patientage) {
        this.patientage = patientage;
    }

    public String getPatientsex() {
        return patientsex;
    }

    public void setPatientsex(String patientsex) {
        this.patientsex = patientsex;
    }

    public String getAgentid() {
        return agentid;
    }

    public void setAgentid(String agentid) {
        this.agentid = agentid;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getIschat() {
        return ischat;
    }

    public void setIschat(String ischat) {
        this.ischat = ischat;
    }

    public String getLastChatTime() {
        return lastChatTime;
    }

    public void setLastChatTime(String lastChatTime) {
        this.lastChatTime = lastChatTime;
    }

    public String getLastChatInfo() {
        return lastChatInfo;
    }

    public void setLastChatInfo(String lastChatInfo) {
        this.lastChatInfo = lastChatInfo;
    }

    public String getServiceTimeLeft() {
        return serviceTimeLeft;
    }

    public void setServiceTimeLeft(String serviceTimeLeft) {
        this.serviceTimeLeft = serviceTimeLeft;
    }

    private String serviceTimeLeft;

    /**
     * Defaults to 0 until set, so a fresh item reports no unread messages.
     */
    private int unreadNumber;

    /**
     * A numeric companion to the string lastChatTime; it stays 0 until setLastChatTimestamp is
     * called, and nothing in this class keeps the two in step.
     */
    private long lastChatTimestamp;

    public String getCatalogcode() {
        // TextUtils.isEmpty treats both null and "" as empty, so callers always get a non-null
        // string, for example "" when the field was never set.
        return TextUtils.isEmpty(catalogcode) ? "": catalogcode;
    }

    public void setCatalogcode(String catalogcode) {
        this.catalogcode = catalogcode;
    }

    public int getUnreadNumber() {
        return unreadNumber;
    }

    public void setUnreadNumber(int unreadNumber) {
        this.unreadNumber = unreadNumber;
    }

    public long getLastChatTimestamp() {
        return lastChatTimestamp;
    }

    public void setLastChatTimestamp(long lastChatTimestamp) {
        this.lastChatTimestamp = lastChatTimestamp;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public void setOrderstatus(String orderstatus) {
        this.orderstatus = orderstatus;
    }

    public String getServiceorderid() {
        return serviceorderid;
    }

    public void setServiceorderid(String serviceorderid) {
        this.serviceorderid = serviceorderid;
    }

    public String getAppointmenttime() {
        return appointmenttime;
    }

    public void setAppointmenttime(String appointmenttime) {
        this.appointmenttime = appointmenttime;
    }

    private String ordertime;

    public String getOrdertime() {
        return ordertime;
    }

    public void setOrdertime(String ordertime) {
        this.ordertime = ordertime;
    }

    public String getSuserid() {
        return suserid;
    }

    public void setSuserid(String suserid) {
        this.suserid = suserid;
    }

    private String suserid;


    private String iscreatebyself;

    public String getIscreatebyself() {
        return iscreatebyself;
    }

    public void setIscreatebyself(String iscreatebyself) {
        this.iscreatebyself = iscreatebyself;
    }

    private String reservationtime;

    public String getReservationtime() {
        return reservationtime;
    }

    public void setReservationtime(String reservationtime) {
        this.reservationtime = reservationtime;
    }

    private String servicestarttime;

    public String getServicestarttime() {
        return servicestarttime;
    }

    public void setServicestarttime(String servicestarttime) {
        this.servicestarttime = servicestarttime;
    }

    /**
     * This setter sits apart from getStarttime; both read and write the same starttime field.
     */
    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getHostuserid() {
        return hostuserid;
    }

    public void setHostuserid(String hostuserid) {
        this.hostuserid = hostuserid;
    }

    private String hostuserid;

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    // Orders by sorttag, largest first; null sorts after this item.
    @Override
    public int compareTo(PatientMessageItemEntity another) {
        // Starts as -1, meaning this item goes first; that value survives for a null argument and
        // when this sorttag is larger.
        int result = -1;
        if (another == null) return result;
        // Primitive long comparison, so == compares values; equal tags give 0 and leave ties in
        // place.
        if (this.sorttag == another.sorttag) {
            result = 0;
        } else if (this.sorttag <= another.sorttag) {
            result = 1;
        }
        return result;
    }

    /**
     * Defaults to 0, so items never given a tag sort after any item with a positive tag and before
     * any with a negative one.
     */
    private long sorttag;

    public long getSorttag() {
        return sorttag;
    }

    public void setSorttag(long sorttag) {
        this.sorttag = sorttag;
    }
}
