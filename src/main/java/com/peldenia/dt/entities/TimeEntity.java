/*
 * A request body holding a single time string, written through setTime.
 */
package com.peldenia.dt.entities;

/**
 * 按时间查询的请求
 */
public class TimeEntity {
    private String time;

    public void setTime(String time) {
        this.time = time;
    }
}
