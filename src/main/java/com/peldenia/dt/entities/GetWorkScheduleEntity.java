/*
 * Read-only schedule item of four strings with getters only.
 */
package com.peldenia.dt.entities;

/**
 * 工作日程中的一项（星期、时段、类型、是否重复）
 */
public class GetWorkScheduleEntity {
    private String week;
    private String interval;
    private String type;
    /**
     * isrepeat is text, not a boolean, and week and interval are not parsed here either.
     */
    private String isrepeat;

    public String getWeek() {
        return week;
    }

    public String getInterval() {
        return interval;
    }

    public String getType() {
        return type;
    }

    public String getIsrepeat() {
        return isrepeat;
    }
}
