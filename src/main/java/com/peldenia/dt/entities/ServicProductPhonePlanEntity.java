/*
 * The outer class has no fields and serves only as a namespace for two static nested classes: a
 * day entry and that day's time slots.
 */
package com.peldenia.dt.entities;

import java.util.List;

/**
 * 按星期重复的电话咨询时间方案
 */
public class ServicProductPhonePlanEntity {

    public static class ServicProductPhonePlan {
        private String day;
        private List<Times> times;

        public String getDay() {
            return day;
        }

        public List<Times> getTimes() {
            return times;
        }
    }

    /**
     * A slot holding an id and time text. It is static, so it can be created without an outer
     * instance.
     */
    public static class Times {
        private String id;
        private String time;

        public String getId() {
            return id;
        }

        public String getTime() {
            return time;
        }
    }
}
