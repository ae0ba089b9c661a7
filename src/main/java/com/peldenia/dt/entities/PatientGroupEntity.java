/*
 * Read-only result listing a patient's remark and groups as nested Group pairs.
 */
package com.peldenia.dt.entities;

import java.util.List;

/**
 * 患者所在的分组和备注；relaid 为医患关系编号
 */
public class PatientGroupEntity {
    private String relaid;
    private String remark;
    /**
     * Null unless filled; each Group gives only an id and a name, while GroupEntity also has type.
     */
    private List<Group> groups;

    public String getRelaid() {
        return relaid;
    }

    public String getRemark() {
        return remark;
    }

    public List<Group> getGroups() {
        return groups;
    }

    /**
     * Static nested class, so it can be created without a PatientGroupEntity instance.
     */
    public static class Group {
        private String groupid;
        private String groupname;

        public String getGroupid() {
            return groupid;
        }

        public String getGroupname() {
            return groupname;
        }
    }
}
