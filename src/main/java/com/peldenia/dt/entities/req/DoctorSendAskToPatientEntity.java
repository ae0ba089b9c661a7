/*
 * A request body pairing an agent id with a patient id. Both are strings with plain accessors and
 * no validation.
 */
package com.peldenia.dt.entities.req;

public class DoctorSendAskToPatientEntity {


    private String agentid;
    private String patientid;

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
}
