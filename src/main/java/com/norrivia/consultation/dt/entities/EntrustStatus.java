/*
 * Progress of an entrusted consultation, read through getters only; the status is text, not a
 * code.
 */
package com.norrivia.consultation.dt.entities;

/**
 * 委托会诊的进度：服务名、患者、状态文字与说明
 */
public class EntrustStatus {
    private String servicename;
    private String patientName;
    private String status;
    private String desc;

    public String getServicename() {
        return servicename;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }
}
