/*
 * Read-only page of review rows plus a percent string; data is null when never set.
 */
package com.peldenia.dt.entities;

import java.util.List;

/**
 * 患者评价汇总
 */
public class PatientValuationEntity {
    private List<PatientValuationListEntity> data;
    private String percent;

    public List<PatientValuationListEntity> getData() {
        return data;
    }

    public String getPercent() {
        return percent;
    }
}
