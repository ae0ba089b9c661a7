/*
 * A request body carrying one doctor user id as a string, through a plain accessor pair.
 */
package com.peldenia.dt.entities.req;

public class AddDoctorReqEntity {

    private String doctoruserid;

    public String getDoctoruserid() {
        return doctoruserid;
    }

    public void setDoctoruserid(String doctoruserid) {
        this.doctoruserid = doctoruserid;
    }
}
