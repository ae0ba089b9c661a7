/*
 * One row of a doctor list: seven strings with getters only. The same seven names appear in
 * DoctorGetInfoEntity, which adds relaid and info, so code written against one does not accept the
 * other.
 */
package com.peldenia.dt.entities;

/**
 * 医生列表中的一位医生
 */
public class DoctorListEntity {
    private String rid;
    private String doctoruserid;
    private String name;
    private String photo;
    private String title;
    private String hospital;
    private String dept;

    public String getRid() {
        return rid;
    }

    public String getDoctoruserid() {
        return doctoruserid;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTitle() {
        return title;
    }

    public String getHospital() {
        return hospital;
    }

    public String getDept() {
        return dept;
    }
}
