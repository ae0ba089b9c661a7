package com.peldenia.dt.entities;

import java.util.List;

/**
 * 患者评价汇总
 */
public class PatientValuationEntity {
    private List<String> data;
    private String percent;

    public List<String> getData() {
        return data;
    }

    public String getPercent() {
        return percent;
    }
}
