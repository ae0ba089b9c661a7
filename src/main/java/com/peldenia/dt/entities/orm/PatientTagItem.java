/*
 * Stores patient tags in the ORMLite table "patient_tags", keyed by tagid. Two items count as
 * equal when they share tagid, tagname, type and currentUserId.
 */
package com.peldenia.dt.entities.orm;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 标签表
 */
@DatabaseTable(tableName = "patient_tags")
public class PatientTagItem {
    /**
     * 标签id
     */
    @DatabaseField(id = true)
    public String tagid;
    /**
     * 标签名字
     */
    @DatabaseField
    public String tagname = "";
    /**
     * 标签下患者数量
     */
    @DatabaseField
    public int num;

    /**
     * 标签类型
     */
    @DatabaseField
    public int type;

    /**
     * Records which user the tag row belongs to, and is part of equality.
     */
    @DatabaseField
    public String currentUserId;

    /**
     * num is not compared, so two items that differ only in patient count are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PatientTagItem that = (PatientTagItem) o;

        if (type != that.type) return false;
        if (tagid != null ? !tagid.equals(that.tagid) : that.tagid != null) return false;
        if (tagname != null ? !tagname.equals(that.tagname) : that.tagname != null)
            return false;
        return !(currentUserId != null ? !currentUserId.equals(that.currentUserId) : that.currentUserId != null);

    }

    /**
     * Built from the same four fields as equals, so equal items always give the same hash.
     */
    @Override
    public int hashCode() {
        int result = tagid != null ? tagid.hashCode() : 0;
        result = 31 * result + (tagname != null ? tagname.hashCode() : 0);
        result = 31 * result + type;
        result = 31 * result + (currentUserId != null ? currentUserId.hashCode() : 0);
        return result;
    }
}
