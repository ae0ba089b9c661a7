/*
 * Node of a nested region tree: each entry carries its row id, code, name, level and parent id as
 * strings, plus a childrens list of the same type, so nesting depth is whatever the data holds.
 */
package com.peldenia.dt.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 省市区树
 */
public class CityListEntity implements Serializable {
    private String rowid;
    private String code;
    private String name;
    private String level;
    private String parentid;
    private List<CityListEntity> childrens;

    public String getRowid() {
        return rowid;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }

    public String getParentid() {
        return parentid;
    }

    public List<CityListEntity> getChildrens() {
        return childrens;
    }
}
