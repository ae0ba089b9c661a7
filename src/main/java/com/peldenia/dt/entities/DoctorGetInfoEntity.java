/*
 * Read-only doctor record of nine string fields, each exposed through a getter and none through a
 * setter. Its fields are those of DoctorListEntity plus relaid and info, but the two classes share
 * no type and there is no conversion between them here.
 */
package com.peldenia.dt.entities;

/**
 * 医生信息
 */
public class DoctorGetInfoEntity {
    private String rid;
    private String doctoruserid;
    private String relaid;
    private String name;
    private String photo;
    private String title;
    private String hospital;
    private String dept;
    private String info;

    public String getRid() {
        return rid;
    }

    public String getDoctoruserid() {
        return doctoruserid;
    }

    public String getRelaid() {
        return relaid;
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

    public String getInfo() {
        return info;
    }
}
