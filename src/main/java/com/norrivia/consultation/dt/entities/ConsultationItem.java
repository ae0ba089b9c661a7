package com.norrivia.consultation.dt.entities;

/**
 * One consultation entry. The ids are ints but groupid is a String. status is an int code, and
 * this class names none of its values.
 */
public class ConsultationItem {

    private String patientname;
    private String headphoto;
    private int servicedetailid;
    private int patientid;
    private String groupid;
    private int status;

    public String getPatientname() {
        return patientname;
    }

    public void setPatientname(String patientname) {
        this.patientname = patientname;
    }

    public Object getHeadphoto() {
        return headphoto;
    }

    public void setHeadphoto(String headphoto) {
        this.headphoto = headphoto;
    }

    public int getServicedetailid() {
        return servicedetailid;
    }

    public void setServicedetailid(int servicedetailid) {
        this.servicedetailid = servicedetailid;
    }

    public int getPatientid() {
        return patientid;
    }

    public void setPatientid(int patientid) {
        this.patientid = patientid;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
