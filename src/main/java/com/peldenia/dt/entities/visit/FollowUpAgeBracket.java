/*
 * Read-only name and value pair, both strings, with no setters.
 */
package com.peldenia.dt.entities.visit;

/**
 * 年龄段
 */
public class FollowUpAgeBracket {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
