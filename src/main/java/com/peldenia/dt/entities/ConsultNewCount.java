/*
 * Carries a single mutable int count, set at construction and read directly.
 */
package com.peldenia.dt.entities;

public class ConsultNewCount {
    public int count;

    public ConsultNewCount(int count) {
        this.count = count;
    }

}
