/*
 * Serializable, read-only patient profile: twelve strings plus a list of Medicalrecords, each with
 * a getter only. For the whole object to serialize, the list instance and every element must
 * serialize too; Medicalrecords implements Serializable.
 */
package com.peldenia.dt.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 患者信息
 */
public class PatientInfoItemEntity implements Serializable {
    private String rid;
    private String agentid;
    private String relaid;
    private String name;
    private String sex;
    private String age;
    private String photo;
    private String diseases;
    private String flowupid;
    /**
     * hasservice and isarranged are strings, not booleans; nothing here converts them.
     */
    private String hasservice;
    private String isarranged;
    private String url;
    /**
     * Returned as stored, so edits through the getter change this object.
     */
    private List<Medicalrecords> medicalrecords;

    public String getRid() {
        return rid;
    }

    public String getAgentid() {
        return agentid;
    }

    public String getRelaid() {
        return relaid;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getPhoto() {
        return photo;
    }

    public String getDiseases() {
        return diseases;
    }

    public String getFlowupid() {
        return flowupid;
    }

    public String getHasservice() {
        return hasservice;
    }

    public String getIsarranged() {
        return isarranged;
    }

    public String getUrl() {
        return url;
    }

    public List<Medicalrecords> getMedicalrecords() {
        return medicalrecords;
    }
}
