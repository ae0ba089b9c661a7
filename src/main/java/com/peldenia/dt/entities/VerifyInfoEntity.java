/*
 * Carries three strings, auditdesc, auditresult and audittime, through plain getters and setters
 * with no defaults or checks. Implementing Serializable lets the whole object be passed as one
 * serialized value.
 */
package com.peldenia.dt.entities;

import java.io.Serializable;

// 审核意见
public class VerifyInfoEntity implements Serializable {


    private String auditdesc;
    private String auditresult;
    private String audittime;

    public String getAuditdesc() {
        return auditdesc;
    }

    public void setAuditdesc(String auditdesc) {
        this.auditdesc = auditdesc;
    }

    public String getAuditresult() {
        return auditresult;
    }

    public void setAuditresult(String auditresult) {
        this.auditresult = auditresult;
    }

    public String getAudittime() {
        return audittime;
    }

    public void setAudittime(String audittime) {
        this.audittime = audittime;
    }
}
