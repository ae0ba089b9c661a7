/*
 * Extends a consultation with medical records, a tip text and a time value.
 */
package com.norrivia.consulation.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * 会诊的患者资料：患者、病情和诊断史；待回复的请求还带提示和剩余时间（毫秒）
 */
public class ConsultationPatient extends Consultation {
    private List<PatientHistory> medicalrecords;
    private String tip;
    private long time;

    public String getTip() {
        return tip;
    }

    public long getTime() {
        return time;
    }

    /**
     * Null records come back as a new empty list that is not kept.
     */
    public List<PatientHistory> getMedicalrecords() {
        return medicalrecords == null ? new ArrayList<PatientHistory>() : medicalrecords;
    }
}
