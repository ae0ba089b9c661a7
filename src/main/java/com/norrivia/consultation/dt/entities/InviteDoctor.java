/*
 * Holds the data for a doctor-invitation screen: button text and type, tip texts, status text,
 * host user id, the patient's id and name, a showadd value, and the invited doctors as
 * InviteDoctorItem entries. Every field except the list is a String, and each has a plain getter
 * and setter with no checks.
 */
package com.norrivia.consultation.dt.entities;

import java.util.List;

public class InviteDoctor {

    private String buttonstring;
    private String buttontype;
    /**
     * Each entry is an InviteDoctorItem, which is Parcelable, so the entries can be passed between
     * Android components. The list stays null until it is set.
     */
    private List<InviteDoctorItem> doctors;
    private String foottip;
    private String hostuserid;
    /**
     * patientid is a String here but an int in ConsultationItem and ConsultationRequest, so
     * convert the values to one type before comparing them.
     */
    private String patientid;
    private String patientname;
    private String showadd;
    private String statusstring;
    private String tip;

    public String getButtonstring() {
        return buttonstring;
    }

    public void setButtonstring(String buttonstring) {
        this.buttonstring = buttonstring;
    }

    public String getButtontype() {
        return buttontype;
    }

    public void setButtontype(String buttontype) {
        this.buttontype = buttontype;
    }

    public List<InviteDoctorItem> getDoctors() {
        return doctors;
    }

    public void setDoctors(List<InviteDoctorItem> doctors) {
        this.doctors = doctors;
    }

    public String getFoottip() {
        return foottip;
    }

    public void setFoottip(String foottip) {
        this.foottip = foottip;
    }

    public String getHostuserid() {
        return hostuserid;
    }

    public void setHostuserid(String hostuserid) {
        this.hostuserid = hostuserid;
    }

    public String getPatientid() {
        return patientid;
    }

    public void setPatientid(String patientid) {
        this.patientid = patientid;
    }

    public String getPatientname() {
        return patientname;
    }

    public void setPatientname(String patientname) {
        this.patientname = patientname;
    }

    public String getShowadd() {
        return showadd;
    }

    public void setShowadd(String showadd) {
        this.showadd = showadd;
    }

    public String getStatusstring() {
        return statusstring;
    }

    public void setStatusstring(String statusstring) {
        this.statusstring = statusstring;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
