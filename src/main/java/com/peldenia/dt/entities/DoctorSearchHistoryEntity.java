/*
 * Mutable search-history row; history, count and time can be read and written, id only written.
 */
package com.peldenia.dt.entities;

/**
 * 搜索历史
 */
public class DoctorSearchHistoryEntity {
    private int id;
    private String history;
    /**
     * count and time are strings, so comparing them as text orders "10" before "9".
     */
    private String count;
    private String time;

    public void setId(int id) {
        this.id = id;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
