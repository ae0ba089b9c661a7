/*
 * Holds one entry of the follow-up list: ids, the patient's name and photo, the plan and current
 * step with its date, an exception flag, a status and a URL. Every field has a getter and a setter
 * except status, which has only a getter, so nothing here can change it once it is filled in from
 * outside.
 */
package com.peldenia.dt.entities.visit;

/**
 * 随访列表项
 */
public class FollowUpListEntity {
    private String rid;
    private String agentid;
    private String patientid;
    private String patientname;
    private String headphoto;
    private String followupname;
    private String stepname;
    private String stepdate;
    /**
     * A flag kept as a string, so it is set and read as text rather than as a boolean.
     */
    private String isexception;
    /**
     * Read-only, unlike the other fields; it stays null unless assigned from outside this class.
     */
    private String status;
    private String url;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getAgentid() {
        return agentid;
    }

    public void setAgentid(String agentid) {
        this.agentid = agentid;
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

    public String getHeadphoto() {
        return headphoto;
    }

    public void setHeadphoto(String headphoto) {
        this.headphoto = headphoto;
    }

    public String getFollowupname() {
        return followupname;
    }

    public void setFollowupname(String followupname) {
        this.followupname = followupname;
    }

    public String getStepname() {
        return stepname;
    }

    public void setStepname(String stepname) {
        this.stepname = stepname;
    }

    public String getStepdate() {
        return stepdate;
    }

    public void setStepdate(String stepdate) {
        this.stepdate = stepdate;
    }

    public String getIsexception() {
        return isexception;
    }

    public void setIsexception(String isexception) {
        this.isexception = isexception;
    }

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
