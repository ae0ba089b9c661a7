/*
 * Holds one consultation list entry as plain String fields with getters and setters, and parses
 * none of the values. Most getters turn a null or empty field into "", so callers can bind the
 * result straight to text without a null check. The getters for serviceorderid and catalogcode
 * return the stored value unchanged, so they can give null.
 */
package com.peldenia.dt.pages.userspace;

import android.text.TextUtils;

public class ConsultListModel {
    /**
     * Every field is a String, including flag-like and numeric ones such as iscommented,
     * iscreatebyself, score and patientage; any comparison or arithmetic is left to the caller.
     */
    private String rid;
    private String orderid;
    private String agentid;
    private String patientid;
    private String patientname;
    private String serviceorderid;

    /**
     * Returns the raw field, so it is null until setServiceorderid is called, unlike the
     * normalising getters below.
     */
    public String getServiceorderid() {
        return serviceorderid;
    }

    public void setServiceorderid(String serviceorderid) {
        this.serviceorderid = serviceorderid;
    }

    /**
     * These declarations sit after the serviceorderid accessors; field order in the class has no
     * effect on behaviour.
     */
    private String patientsex;
    private String patientage;
    private String patientphoto;
    private String iscommented;
    private String score;
    private String iscreatebyself;
    private String date;
    private String time;
    private String catalogcode;

    @Override
    public String toString() {
        // Prints the raw fields rather than the getter results, so an unset value shows as null
        // here even where its getter would return "".
        return "ConsultListModel{" +
                "rid='" + rid + '\'' +
                ", orderid='" + orderid + '\'' +
                ", agentid='" + agentid + '\'' +
                ", patientid='" + patientid + '\'' +
                ", patientname='" + patientname + '\'' +
                ", patientsex='" + patientsex + '\'' +
                ", patientage='" + patientage + '\'' +
                ", patientphoto='" + patientphoto + '\'' +
                ", iscommented='" + iscommented + '\'' +
                ", score='" + score + '\'' +
                ", iscreatebyself='" + iscreatebyself + '\'' +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", catalogcode='" + catalogcode + '\'' +
                '}';
    }

    public String getPatientname() {
        // TextUtils.isEmpty is true for both null and "", so a null patientname and an empty one
        // both come back as "", never null.
        return TextUtils.isEmpty(patientname) ? "" : patientname;
    }

    public void setPatientname(String patientname) {
        this.patientname = patientname;
    }

    public String getOrderid() {
        return TextUtils.isEmpty(orderid) ? "" : orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getRid() {
        // Uses the same null-or-empty to "" rule as the other normalising getters.
        return TextUtils.isEmpty(rid) ? "" : rid;
    }


    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getAgentid() {
        return TextUtils.isEmpty(agentid) ? "" : agentid;
    }

    public void setAgentid(String agentid) {
        this.agentid = agentid;
    }

    public String getPatientid() {
        return TextUtils.isEmpty(patientid) ? "" : patientid;
    }

    public void setPatientid(String patientid) {
        this.patientid = patientid;
    }

    public String getPatientsex() {
        return TextUtils.isEmpty(patientsex) ? "" : patientsex;
    }

    public void setPatientsex(String patientsex) {
        this.patientsex = patientsex;
    }

    public String getPatientage() {
        return TextUtils.isEmpty(patientage) ? "" : patientage;
    }

    public void setPatientage(String patientage) {
        this.patientage = patientage;
    }

    public String getPatientphoto() {
        return TextUtils.isEmpty(patientphoto) ? "" : patientphoto;
    }

    public void setPatientphoto(String patientphoto) {
        this.patientphoto = patientphoto;
    }

    public String getIscommented() {
        return TextUtils.isEmpty(iscommented) ? "" : iscommented;
    }

    public void setIscommented(String iscommented) {
        this.iscommented = iscommented;
    }

    public String getScore() {
        return TextUtils.isEmpty(score) ? "" : score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getIscreatebyself() {
        // A missing flag comes back as "", which a caller has to treat as distinct from any real
        // flag value it checks for.
        return TextUtils.isEmpty(iscreatebyself) ? "" : iscreatebyself;
    }

    public void setIscreatebyself(String iscreatebyself) {
        this.iscreatebyself = iscreatebyself;
    }

    public String getDate() {
        return TextUtils.isEmpty(date) ? "" : date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return TextUtils.isEmpty(time) ? "" : time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCatalogcode() {
        // No normalisation here: a null catalogcode is returned as null.
        return catalogcode;
    }

    public void setCatalogcode(String catalogcode) {
        this.catalogcode = catalogcode;
    }
}
