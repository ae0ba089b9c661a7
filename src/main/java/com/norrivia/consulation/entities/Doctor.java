/*
 * Holds one doctor entry as DoctorDao parses it from the doctorlist response. It carries identity,
 * photo, hospital, department, title, specialty and disease fields.
 */
package com.norrivia.consulation.entities;

import java.util.List;

/**
 * 可邀请会诊的医生
 */
public class Doctor {
    private String doctorid;
    private String name;
    private String headphoto;
    private String hospname;
    private String deptname;
    private String title;
    private String goodat;
    private List<String> diseases;

    public String getDoctorid() {
        return doctorid;
    }

    /**
     * Setters store values as given, with no checks.
     */
    public void setDoctorid(String doctorid) {
        this.doctorid = doctorid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadphoto() {
        return headphoto;
    }

    public void setHeadphoto(String headphoto) {
        this.headphoto = headphoto;
    }

    public String getHospname() {
        return hospname;
    }

    public void setHospname(String hospname) {
        this.hospname = hospname;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGoodat() {
        return goodat;
    }

    public void setGoodat(String goodat) {
        this.goodat = goodat;
    }

    /**
     * The list reference is stored as is, not copied, so later changes by the caller show here.
     */
    public void setDiseases(List<String> diseases) {
        this.diseases = diseases;
    }
}
