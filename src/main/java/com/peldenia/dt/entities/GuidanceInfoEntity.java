/*
 * Serializable detail of one guidance request: identifiers, patient profile, the question text,
 * price and score as strings, plus a photo array and a string map. Only rid and servicedetailid
 * can be changed after the object exists; every other field is read through a getter.
 */
package com.peldenia.dt.entities;

import java.io.Serializable;
import java.util.Map;

/**
 * 导诊（快速提问）详情
 */
public class GuidanceInfoEntity implements Serializable {
    private String rid;
    private String servicedetailid;
    private String agentid;
    private String patientid;
    private String patientname;
    private String patientsex;
    private String patientage;
    private String patientphoto;
    private String text;
    private String time;
    private String type;
    /**
     * price and score are strings; parse them before arithmetic or comparison.
     */
    private String price;
    private String score;
    /**
     * getPhoto returns this array itself, so writing into it changes the entity.
     */
    private String[] photo;
    /**
     * Serializing this object needs the stored map instance to be Serializable as well.
     */
    private Map<String,String> radio;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getServicedetailid() {
        return servicedetailid;
    }

    public void setServicedetailid(String servicedetailid) {
        this.servicedetailid = servicedetailid;
    }

    public String getAgentid() {
        return agentid;
    }

    public String getPatientid() {
        return patientid;
    }

    public String getPatientname() {
        return patientname;
    }

    public String getPatientsex() {
        return patientsex;
    }

    public String getPatientage() {
        return patientage;
    }

    public String getPatientphoto() {
        return patientphoto;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getScore() {
        return score;
    }

    public String[] getPhoto() {
        return photo;
    }

    public Map<String,String> getRadio() {
        return radio;
    }
}
