/*
 * Serializable, read-only bundle of a doctor's summary: eight strings, each with a getter and no
 * setter.
 */
package com.peldenia.dt.entities;

import java.io.Serializable;

/**
 * 医生主页简介
 */
public class DoctorBriefInfoEntity implements Serializable {
    private String doctorname;
    private String doctorphoto;
    private String title;
    private String hospital;
    private String dept;
    private String goodat;
    /**
     * patientnum is a string, so a count like "12" must be parsed before arithmetic.
     */
    private String patientnum;
    /**
     * Plain string; the class does no formatting or validation on it.
     */
    private String platformno;

    public String getDoctorname() {
        return doctorname;
    }

    public String getDoctorphoto() {
        return doctorphoto;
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

    public String getGoodat() {
        return goodat;
    }

    public String getPatientnum() {
        return patientnum;
    }

    public String getPlatformno() {
        return platformno;
    }
}
