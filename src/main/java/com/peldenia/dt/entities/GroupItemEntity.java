/*
 * Mutable, Serializable group row: the three fields GroupEntity has plus issystem, num, count and
 * a checked flag, all with getters and setters. Two counts coexist, num as an int and count as a
 * string, and nothing keeps them equal.
 */
package com.peldenia.dt.entities;

import java.io.Serializable;

/**
 * 分组列表项
 */
public class GroupItemEntity implements Serializable {
    private String rid;
    private String groupname;
    private String type;
    /**
     * An int, so a value never assigned reads as 0.
     */
    private int issystem;
    private int num;
    private String count;
    /**
     * Toggled through setChecked and carried along when the object is serialized.
     */
    private boolean checked;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIssystem() {
        return issystem;
    }

    public void setIssystem(int issystem) {
        this.issystem = issystem;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
