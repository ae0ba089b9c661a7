/*
 * A request body for putting a patient into several groups. groupids is one comma-joined string
 * such as 22,33, not a list, and the third field, relaid, is set separately from patientid.
 */
package com.peldenia.dt.entities.req;

public class PatientMultiGroupSetReqEntity {

    /**
     * patientid : 1111
     * groupids : 22,33
     */

    private String patientid;
    private String groupids;
    private String relaid;

    public String getPatientid() {
        return patientid;
    }

    public void setPatientid(String patientid) {
        this.patientid = patientid;
    }

    public String getGroupids() {
        return groupids;
    }

    public void setGroupids(String groupids) {
        this.groupids = groupids;
    }

    public String getRelaid() {
        return relaid;
    }

    public void setRelaid(String relaid) {
        this.relaid = relaid;
    }
}
