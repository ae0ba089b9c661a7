/*
 * Wraps a count kept as a string; parse it before comparing with zero.
 */
package com.peldenia.dt.entities;

/**
 * 新的医生好友申请数
 */
public class NewDoctorsCountEntity {
    private String count;

    public String getCount() {
        return count;
    }
}
