/*
 * Request with a group name and type, set only by the constructor; no getters.
 */
package com.peldenia.dt.entities;

/**
 * 新建分组的请求：组名和类型
 */
public class AddGroupReqEntity {
    private String groupname;
    private String type;

    public AddGroupReqEntity(String groupname, String type) {
        this.groupname = groupname;
        this.type = type;
    }
}
