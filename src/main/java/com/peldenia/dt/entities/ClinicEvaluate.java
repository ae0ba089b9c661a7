/*
 * Holds one review as four string fields exposed through getters only; no method in this class
 * changes them after the object exists.
 */
package com.peldenia.dt.entities;

/**
 * 患者对医生的一条评价
 */
public class ClinicEvaluate {
    private String patient;
    private String content;
    private String date;
    private String score;

    public String getPatient() {
        return patient;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getScore() {
        return score;
    }
}
