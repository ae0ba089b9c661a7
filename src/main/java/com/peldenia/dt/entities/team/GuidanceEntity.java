/*
 * Holds one quick-question entry from a patient, with its ids, patient details, price, text, time,
 * photos and voice clip. It implements Serializable, and only path can be set after creation.
 */
package com.peldenia.dt.entities.team;

import java.io.Serializable;
import java.util.Map;

/**
 * 快速问答的提问：患者、描述、图片、语音（radio: radioname 文件地址, radiolen 秒数）
 */
public class GuidanceEntity implements Serializable {
    private String rid;
    private String servicedetailid;
    private String agentid;
    private String patientid;
    private String patientname;
    private String patientage;
    private String patientsex;
    private String patientphoto;
    private String price;
    private String text;
    private String time;
    /**
     * getPhoto returns this array itself, so changes to its elements show through in this object.
     */
    private String[] photo;
    /**
     * Java serialization succeeds only if the runtime Map behind this field is itself
     * serializable.
     */
    private Map<String, String> radio;
    /**
     * The only field with a setter; it stays null until set.
     */
    private String path;

    public String getRid() {
        return rid;
    }

    public String getServicedetailid() {
        return servicedetailid;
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

    public String getPatientage() {
        return patientage;
    }

    public String getPatientsex() {
        return patientsex;
    }

    public String getPatientphoto() {
        return patientphoto;
    }

    public String getPrice() {
        return price;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public String[] getPhoto() {
        return photo;
    }

    public Map<String, String> getRadio() {
        return radio;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
