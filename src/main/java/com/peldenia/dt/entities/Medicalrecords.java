/*
 * Serializable, read-only visit record of time, hospital and dept strings; PatientInfoItemEntity
 * holds a list of these.
 */
package com.peldenia.dt.entities;

import java.io.Serializable;

public class Medicalrecords implements Serializable {
    private String time;
    private String hospital;
    private String dept;

    public String getTime() {
        return time;
    }

    public String getHospital() {
        return hospital;
    }

    public String getDept() {
        return dept;
    }
}
