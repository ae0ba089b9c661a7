/*
 * Detail of a real-time phone order: the patient's name, sex and age, all as strings, plus the
 * call records; every field is read-only here.
 */
package com.peldenia.dt.entities.phone;

import java.util.List;

/**
 * 实时电话订单详情
 */
public class PhoneOrderDetail {
    private String patientname;
    private String patientsex;
    private String patientage;
    private List<PhonerecordsBean> phonerecords;

    public String getPatientname() {
        return patientname;
    }

    public String getPatientsex() {
        return patientsex;
    }

    public String getPatientage() {
        return patientage;
    }

    public List<PhonerecordsBean> getPhonerecords() {
        return phonerecords;
    }
}
