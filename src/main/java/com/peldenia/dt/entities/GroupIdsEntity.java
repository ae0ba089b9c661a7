/*
 * Mutable pair of a groupid and a relaid string; both stay null until set, and the setters do no
 * checking.
 */
package com.peldenia.dt.entities;

public class GroupIdsEntity {

    private String groupid;
    private String relaid;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getRelaid() {
        return relaid;
    }

    public void setRelaid(String relaid) {
        this.relaid = relaid;
    }
}
