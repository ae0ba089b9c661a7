/*
 * Selectable item of rid and name, read through getters and Serializable for Intent extras.
 */
package com.peldenia.dt.entities;

import java.io.Serializable;

/**
 * 城市、医院等选择项
 */
public class CityItemEntity implements Serializable {
    private String rid;
    private String name;

    public String getRid() {
        return rid;
    }

    public String getName() {
        return name;
    }
}
