/*
 * Serializable title item with a mutable name and select flag; the static constants number two row
 * kinds.
 */
package com.peldenia.dt.entities;

import java.io.Serializable;

/**
 * 职称，列表按 positiontype 分组
 */
public class DoctorTitleEntity implements Serializable {
    private String rid;
    private String name;
    private String positiontype;
    /**
     * Not transient, so the selection survives Java serialization along with the other fields.
     */
    private boolean select;

    /**
     * Equals the count of row kinds below: header 0 and content 1.
     */
    public static final int TYPE_SIZE = 2;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_CONTENT = 1;

    public String getRid() {
        return rid;
    }

    public String getName() {
        return name;
    }

    /**
     * name is writable, so a caller can rename an entry in place.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getPositiontype() {
        return positiontype;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
