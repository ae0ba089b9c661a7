/*
 * Carries a doctor's home-page data: profile strings, a list of DoctorServiceProductEntity items
 * and a nested Comment summary that in turn lists ClinicEvaluate reviews. Every field is read-only
 * here, and counts and score are strings, not numbers.
 */
package com.peldenia.dt.entities;

import java.util.List;

/**
 * 医生主页信息
 */
public class ClinicInfoEntity {
    private String rid;
    private String name;
    private String photo;
    private String title;
    private String hospital;
    private String dept;
    private String info;
    private String goodat;
    private String patientnum;
    private String servicecount;
    private String score;
    /**
     * Null unless filled, so callers check it before iterating; each element carries its own price
     * and isopen text.
     */
    private List<DoctorServiceProductEntity> services;
    /**
     * Reviews are reached through this object's getComments(), not directly from this class.
     */
    private Comment comment;

    public String getRid() {
        return rid;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTitle() {
        return title;
    }

    public String getHospital() {
        return hospital;
    }

    public String getDept() {
        return dept;
    }

    public String getInfo() {
        return info;
    }

    public String getGoodat() {
        return goodat;
    }

    public String getPatientnum() {
        return patientnum;
    }

    public String getServicecount() {
        return servicecount;
    }

    public String getScore() {
        return score;
    }

    public List<DoctorServiceProductEntity> getServices() {
        return services;
    }

    public Comment getComment() {
        return comment;
    }
}
