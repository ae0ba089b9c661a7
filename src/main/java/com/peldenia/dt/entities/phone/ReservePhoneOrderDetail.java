/*
 * Detail of a booked phone order: its status and booking time, the patient, a condition
 * description, attached files and the call records. The fields have getters only, and nothing here
 * assigns them, so they stay null until filled from outside.
 */
package com.peldenia.dt.entities.phone;

import java.util.List;

/**
 * 预约电话订单详情
 */
public class ReservePhoneOrderDetail {
    private String orderstatus;
    private String reservationtime;
    private String patientname;
    private String patientsex;
    private String patientage;
    private String conditiondesc;
    private List<AttachesBean> attaches;
    private List<PhonerecordsBean> phonerecords;

    /**
     * Static nested, so it can be created without an order; each entry carries only an attachment
     * name.
     */
    public static class AttachesBean {
        private String attachname;

        public String getAttachname() {
            return attachname;
        }
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public String getReservationtime() {
        return reservationtime;
    }

    public String getPatientname() {
        return patientname;
    }

    public String getPatientsex() {
        return patientsex;
    }

    public String getPatientage() {
        return patientage;
    }

    public String getConditiondesc() {
        return conditiondesc;
    }

    public List<AttachesBean> getAttaches() {
        return attaches;
    }

    public List<PhonerecordsBean> getPhonerecords() {
        return phonerecords;
    }
}
