/*
 * A read-only row of the older follow-up list. It carries record ids, the patient's name, sex, age
 * and photo, the plan name, the current step with its date, the end date, a service flag and a
 * url, all as strings exposed only through getters.
 */
package com.peldenia.dt.entities.visit;

/**
 * 随访列表（旧版）中的一项
 */
public class VisitListEntity {
    private String rid;
    private String agentid;
    private String patientid;
    private String patientname;
    private String patientsex;
    private String patientage;
    private String headphoto;
    private String followupname;
    private String currentstep;
    private String currentstepdate;
    private String enddate;
    /**
     * A flag held as text, like the dates above, so nothing here parses or checks it; each caller
     * decides which values count as set.
     */
    private String hasservice;
    private String url;

    public String getRid() {
        return rid;
    }

    public String getAgentid() {
        return agentid;
    }

    public String getPatientid() {
        return patientid;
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

    public String getHeadphoto() {
        return headphoto;
    }

    public String getFollowupname() {
        return followupname;
    }

    public String getCurrentstep() {
        return currentstep;
    }

    public String getCurrentstepdate() {
        return currentstepdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public String getHasservice() {
        return hasservice;
    }

    public String getUrl() {
        return url;
    }
}
