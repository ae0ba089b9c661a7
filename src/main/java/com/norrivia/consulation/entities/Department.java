/*
 * A department option with an id and a name.
 */
package com.norrivia.consulation.entities;

/**
 * 科室（医生列表的筛选项）
 */
public class Department {
    private String rid;
    private String name;

    public Department(String rid, String name) {
        this.rid = rid;
        this.name = name;
    }

    public String getRid() {
        return rid;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the name, so adapters that rely on toString, such as ArrayAdapter, show it.
     */
    @Override
    public String toString() {
        return name;
    }
}
