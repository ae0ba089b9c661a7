/*
 * Carries the data for a consultation request: the patient's name and id, the chief complaint and
 * its status, the diagnosis status, the attached urls, a time value and an agent id. Every field
 * has a plain getter and setter and nothing is checked, so callers must fill in the values they
 * need.
 */
package com.norrivia.consultation.dt.entities;

public class ConsultationRequest {

    private String patientname;
    private String chiefcomplaint;
    private int patientid;
    private String urls;
    private String diagnosisstatus;
    /**
     * time is a long and defaults to 0 when it is never set.
     */
    private long time;
    /**
     * agentid is an int here, but UserDao.originateservice takes agentid as a String, so it must
     * be converted before that call.
     */
    private int agentid;
    private String chiefcomplaintstatus;

    public String getChiefcomplaintstatus() {
        return chiefcomplaintstatus;
    }

    public void setChiefcomplaintstatus(String chiefcomplaintstatus) {
        this.chiefcomplaintstatus = chiefcomplaintstatus;
    }

    public int getAgentid() {
        return agentid;
    }

    public void setAgentid(int agentid) {
        this.agentid = agentid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDiagnosisstatus() {
        return diagnosisstatus;
    }

    public void setDiagnosisstatus(String diagnosisstatus) {
        this.diagnosisstatus = diagnosisstatus;
    }

    public String getUrls() {
        return urls;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }

    public String getChiefcomplaint() {
        return chiefcomplaint;
    }

    public void setChiefcomplaint(String chiefcomplaint) {
        this.chiefcomplaint = chiefcomplaint;
    }

    public int getPatientid() {
        return patientid;
    }

    public void setPatientid(int patientid) {
        this.patientid = patientid;
    }

    public String getPatientname() {
        return patientname;
    }

    public void setPatientname(String patientname) {
        this.patientname = patientname;
    }
}
