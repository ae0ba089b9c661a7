/*
 * Carries a single public int count, fixed only by the constructor argument and later direct
 * writes.
 */
package com.peldenia.dt.entities;

public class DoctorNewCount {
    public int count;

    public DoctorNewCount(int count) {
        this.count = count;
    }

}
