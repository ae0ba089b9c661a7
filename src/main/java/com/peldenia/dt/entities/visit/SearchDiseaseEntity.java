/*
 * A saved disease search: an int id that can be set but never read here, plus history, count and
 * time strings, each with a getter and a setter.
 */
package com.peldenia.dt.entities.visit;

/**
 * 疾病搜索记录
 */
public class SearchDiseaseEntity {
    private int id;
    private String history;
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
