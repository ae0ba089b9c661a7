/*
 * Read-only group with rid, groupname and type, exposed through getters only; GroupItemEntity adds
 * mutable fields on top of these.
 */
package com.peldenia.dt.entities;

/**
 * 分组
 */
public class GroupEntity {
    private String rid;
    private String groupname;
    private String type;

    public String getRid() {
        return rid;
    }

    public String getGroupname() {
        return groupname;
    }

    public String getType() {
        return type;
    }
}
