/*
 * A sort option with an id and a name; toString returns the name for display in adapters.
 */
package com.norrivia.consulation.entities;

/**
 * 医生列表的排序方式
 */
public class Sort {
    private String id;
    private String name;

    public Sort(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
