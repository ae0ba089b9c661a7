/*
 * Serializable, mutable plan that the caller fills in: sid and price can only be set, while
 * schedule holds ScheduleArray entries, each a date with its list of time strings.
 */
package com.peldenia.dt.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 按日期设置的服务时间方案
 */
public class ProductPlanTimeEntity implements Serializable {
    private String sid;
    private String price;
    /**
     * A plan with two dates holds two ScheduleArray entries, each with its own times list;
     * setSchedule stores the given list reference, not a copy.
     */
    private List<ScheduleArray> schedule;

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public List<ScheduleArray> getSchedule() {
        return schedule;
    }

    public void setSchedule(List<ScheduleArray> schedule) {
        this.schedule = schedule;
    }

    /**
     * Static nested and Serializable, so it serializes with the outer object; its times list
     * instance must be Serializable too.
     */
    public static class ScheduleArray implements Serializable {
        private String date;
        private List<String> times;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public List<String> getTimes() {
            return times;
        }

        public void setTimes(List<String> times) {
            this.times = times;
        }
    }
}
