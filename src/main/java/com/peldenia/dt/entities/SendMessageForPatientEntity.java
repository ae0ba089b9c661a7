/*
 * A request body naming a patient record by rid, an agent id and the destination doctor's user id.
 * Each field has a getter and a setter, and this class checks no values.
 */
package com.peldenia.dt.entities;

/**
 * 向医生推荐患者
 */
public class SendMessageForPatientEntity {
    private String rid;
    private String agentid;
    private String destdoctoruserid;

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

    public String getDestdoctoruserid() {
        return destdoctoruserid;
    }

    public void setDestdoctoruserid(String destdoctoruserid) {
        this.destdoctoruserid = destdoctoruserid;
    }
}
