/*
 * Read-only review row with the same four fields as ClinicEvaluate plus time. All five are
 * strings, so no date or score parsing happens here.
 */
package com.peldenia.dt.entities;

/**
 * 患者评价列表中的一条
 */
public class PatientValuationListEntity {
    private String patient;
    private String content;
    private String score;
    private String date;
    private String time;

    public String getPatient() {
        return patient;
    }

    public String getContent() {
        return content;
    }

    public String getScore() {
        return score;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
