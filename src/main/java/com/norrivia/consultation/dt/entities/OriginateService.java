/*
 * Holds the reply of UserDao.originateservice, which MapParseResult fills using a Gson TypeToken
 * for this class. The reply covers the order, service detail, agent and patient ids, the patient's
 * details, a date, a catalog code, a created-by-self value and a status. Every field is a String,
 * including the ids, age and status, so numeric comparisons need parsing first. Each field has a
 * plain getter and setter.
 */
package com.norrivia.consultation.dt.entities;

public class OriginateService {

    private String date;
    private String agentid;
    /**
     * servicedetailid is a String here and in ServiceDetail but an int in ConsultationItem, so
     * convert ids to one form before matching them.
     */
    private String servicedetailid;
    private String orderid;
    private String patientid;
    private String patientsex;
    private String patientphoto;
    private String patientname;
    /**
     * iscreatebyself is a String, not a boolean, so compare its text rather than testing it as a
     * flag.
     */
    private String iscreatebyself;
    private String catalogcode;
    private String patientage;
    private String status;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAgentid() {
        return agentid;
    }

    public void setAgentid(String agentid) {
        this.agentid = agentid;
    }

    public String getServicedetailid() {
        return servicedetailid;
    }

    public void setServicedetailid(String servicedetailid) {
        this.servicedetailid = servicedetailid;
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

    public String getPatientsex() {
        return patientsex;
    }

    public void setPatientsex(String patientsex) {
        this.patientsex = patientsex;
    }

    public String getPatientphoto() {
        return patientphoto;
    }

    public void setPatientphoto(String patientphoto) {
        this.patientphoto = patientphoto;
    }

    public String getPatientname() {
        return patientname;
    }

    public void setPatientname(String patientname) {
        this.patientname = patientname;
    }

    public String getIscreatebyself() {
        return iscreatebyself;
    }

    public void setIscreatebyself(String iscreatebyself) {
        this.iscreatebyself = iscreatebyself;
    }

    public String getCatalogcode() {
        return catalogcode;
    }

    public void setCatalogcode(String catalogcode) {
        this.catalogcode = catalogcode;
    }

    public String getPatientage() {
        return patientage;
    }

    public void setPatientage(String patientage) {
        this.patientage = patientage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
