package com.peldenia.dt.entities;

import java.util.List;

/**
 * 医院科室：一级科室带下属科室
 */
public class Department {
    private String rid;
    private String name;
    private List<Department> children;
    private transient boolean selected;

    public String getRid() {
        return rid;
    }

    public String getName() {
        return name;
    }

    public List<Department> getChildren() {
        return children;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
