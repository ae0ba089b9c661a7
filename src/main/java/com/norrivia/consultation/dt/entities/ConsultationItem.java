/*
 * Describes one consultation in a list: the patient's name and photo, ids, status, the service
 * kind, the host, the time setting, the chat title and the evaluation. The first six fields have
 * both getters and setters. The rest have getters only, so outside code can fill them only through
 * reflection, as a JSON parser does.
 */
package com.norrivia.consultation.dt.entities;

public class ConsultationItem {

    private String patientname;
    private String headphoto;
    /**
     * servicedetailid and patientid are ints, so a missing value reads as 0 rather than null.
     */
    private int servicedetailid;
    private int patientid;
    private String groupid;
    private int status;
    private String servicename;
    private String hostuserid;
    private int timeset;
    private String timestring;
    private String chattitle;
    private String comment;

    public String getPatientname() {
        return patientname;
    }

    public void setPatientname(String patientname) {
        this.patientname = patientname;
    }

    /**
     * The field is a String but is returned typed as Object, so callers must cast it or call
     * toString to use it as text.
     */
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

    /** consultation, consultationgroup or consultationentrust */
    public String getServicename() {
        return servicename;
    }

    public String getHostuserid() {
        return hostuserid;
    }

    /** 1 when the consultation time is set; timestring tells it */
    public int getTimeset() {
        return timeset;
    }

    public String getTimestring() {
        return timestring;
    }

    public String getChattitle() {
        return chattitle;
    }

    /** The patient's evaluation, null until he gives one. */
    public String getComment() {
        return comment;
    }
}
