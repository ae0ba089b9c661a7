/*
 * A request body carrying a single patient id string through a plain getter and setter.
 */
package com.peldenia.dt.entities.req;

public class PatientIdReqEntity {
    //patientid string 是 患者id
    private String patientid;

    public String getPatientid() {
        return patientid;
    }

    public void setPatientid(String patientid) {
        this.patientid = patientid;
    }
}
