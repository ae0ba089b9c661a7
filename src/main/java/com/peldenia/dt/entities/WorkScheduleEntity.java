/*
 * One visiting-hours entry: weekday, time interval and type as strings, plus a repeat flag. The
 * weekday, interval and type can be read and written, while the repeat flag can only be set.
 */
package com.peldenia.dt.entities;

/**
 * 出诊时间：星期、时段、类型
 */
public class WorkScheduleEntity {
    private String week;
    private String interval;
    private String type;
    private String isrepeat;

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIsrepeat(String isrepeat) {
        this.isrepeat = isrepeat;
    }
}
