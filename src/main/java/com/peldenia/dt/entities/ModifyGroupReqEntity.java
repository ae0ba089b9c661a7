/*
 * Request body built once from rid, groupname and type; the same fields as GroupEntity, but set
 * only through the constructor.
 */
package com.peldenia.dt.entities;

public class ModifyGroupReqEntity {
    private String rid;
    private String groupname;
    private String type;

    public ModifyGroupReqEntity(String rid, String groupname, String type) {
        this.rid = rid;
        this.groupname = groupname;
        this.type = type;
    }
}
