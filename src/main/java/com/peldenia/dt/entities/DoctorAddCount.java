/*
 * Carries one mutable int count, assigned in the constructor and read as a public field.
 */
package com.peldenia.dt.entities;

public class DoctorAddCount {
    public int count;

    public DoctorAddCount(int count) {
        this.count = count;
    }

}
