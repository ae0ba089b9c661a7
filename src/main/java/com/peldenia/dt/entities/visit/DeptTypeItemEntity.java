/*
 * Read-only department entry with id, name and count; the count is a string and needs parsing for
 * arithmetic.
 */
package com.peldenia.dt.entities.visit;

/**
 * 一级科室（num：其下病种数）
 */
public class DeptTypeItemEntity {
    private String rid;
    private String name;
    private String num;

    public String getRid() {
        return rid;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }
}
