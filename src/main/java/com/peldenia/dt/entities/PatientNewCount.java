package com.peldenia.dt.entities;

/**
 * 新患者申请数
 */
public class PatientNewCount {
    private String count;
    private String name;

    public String getCount() {
        return count;
    }

    public String getName() {
        return name;
    }
}
