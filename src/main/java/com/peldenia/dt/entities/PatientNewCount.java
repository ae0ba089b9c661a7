/*
 * Read-only count and name; count is an int, so it reads 0 when never assigned.
 */
package com.peldenia.dt.entities;

/**
 * 新患者申请数
 */
public class PatientNewCount {
    private int count;
    private String name;

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }
}
