/*
 * Holds one weekly repeating service time plan: an id, a price and a loop flag as strings, plus a
 * schedule of days where each day has its own list of time slots. Only the schedule and the slot
 * fields can be read back; sid, price and isloop can only be set.
 */
package com.peldenia.dt.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 按星期重复的服务时间方案；RepeatTime.status 1 为选中，2 为删除
 */
public class ProductPlanTimeRepeatEntity implements Serializable {
    private String sid;
    private String price;
    private String isloop;
    /**
     * Holds one entry per day, and each entry owns its own list of slots.
     */
    private List<RepeatArray> schedule;

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setIsloop(String isloop) {
        this.isloop = isloop;
    }

    public List<RepeatArray> getSchedule() {
        return schedule;
    }

    public void setSchedule(List<RepeatArray> schedule) {
        this.schedule = schedule;
    }

    /**
     * This is a non-static inner class, so code that creates one needs an enclosing plan instance,
     * as in plan.new RepeatArray().
     */
    public class RepeatArray implements Serializable {
        private String day;
        private List<RepeatTime> times;

        public void setDay(String day) {
            this.day = day;
        }

        public List<RepeatTime> getTimes() {
            return times;
        }

        public void setTimes(List<RepeatTime> times) {
            this.times = times;
        }
    }

    /**
     * This is also a non-static inner class. A slot's day comes from the RepeatArray that holds
     * it, not from a field here.
     */
    public class RepeatTime implements Serializable {
        private String id;
        private String time;
        private String status;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
