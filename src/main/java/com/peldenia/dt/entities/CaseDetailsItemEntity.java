/*
 * One record with visit time, hospital, department, question text and a photos array, all strings
 * read through getters. It is Serializable, so it can be put into an Intent or Bundle.
 */
package com.peldenia.dt.entities;

import java.io.Serializable;

/**
 * 患者的一条健康档案（就诊记录）
 */
public class CaseDetailsItemEntity implements Serializable {
    private String time;
    private String hospital;
    private String dept;
    private String question;
    private String[] photos;

    public String getTime() {
        return time;
    }

    public String getHospital() {
        return hospital;
    }

    public String getDept() {
        return dept;
    }

    public String getQuestion() {
        return question;
    }

    public String[] getPhotos() {
        return photos;
    }
}
