/*
 * Request body carrying one rid, set through its only setter.
 */
package com.peldenia.dt.entities;

public class CaseDetailsReqEntity {
    private String rid;

    public void setRid(String rid) {
        this.rid = rid;
    }
}
