/*
 * A time slot stored as text, with a boolean flag that a screen can toggle and read back.
 */
package com.peldenia.dt.entities;

/**
 * 电话咨询时间方案中的一个时间点，status 为是否选中
 */
public class ProductTimePlan {
    private String time;
    private boolean status;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
