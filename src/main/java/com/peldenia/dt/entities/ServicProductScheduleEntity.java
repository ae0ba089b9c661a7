/*
 * A schedule response given as a list of dates, where each date holds its time slots with an id,
 * time text and status. The data list and the per-date fields can be replaced through setters,
 * while Value offers getters only.
 */
package com.peldenia.dt.entities;

import java.util.List;

/**
 * 服务的排班表：按日期列出时间段
 */
public class ServicProductScheduleEntity {
    private List<ProductSchedule> data;

    public List<ProductSchedule> getData() {
        return data;
    }

    public void setData(List<ProductSchedule> data) {
        this.data = data;
    }

    /**
     * One date stored as text, together with that date's slots in value.
     */
    public static class ProductSchedule {
        private String date;
        private List<Value> value;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public List<Value> getValue() {
            return value;
        }

        public void setValue(List<Value> value) {
            this.value = value;
        }
    }

    /**
     * The status is kept as a string, and this class gives its values no meaning.
     */
    public static class Value {
        private String id;
        private String time;
        private String status;

        public String getId() {
            return id;
        }

        public String getTime() {
            return time;
        }

        public String getStatus() {
            return status;
        }
    }
}
