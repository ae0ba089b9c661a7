/*
 * A request body pairing a patient id with remark text. Both are plain strings with no length or
 * null checks.
 */
package com.peldenia.dt.entities.req;

public class UpdateRemarkReqEntity {

    /**
     * patientid : 111
     * remark : 1111
     */

    private String patientid;
    private String remark;

    public String getPatientid() {
        return patientid;
    }

    public void setPatientid(String patientid) {
        this.patientid = patientid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
