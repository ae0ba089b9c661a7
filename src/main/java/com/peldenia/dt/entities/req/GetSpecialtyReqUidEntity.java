/*
 * Write-only request body carrying a user id and a type, both as strings.
 */
package com.peldenia.dt.entities.req;

/**
 * 按用户查询的请求
 */
public class GetSpecialtyReqUidEntity {
    private String uid;
    private String type;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setType(String type) {
        this.type = type;
    }
}
