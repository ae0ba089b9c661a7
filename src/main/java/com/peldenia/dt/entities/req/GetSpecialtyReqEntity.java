/*
 * Write-only request body carrying a single record id.
 */
package com.peldenia.dt.entities.req;

/**
 * 按 id 查询的请求
 */
public class GetSpecialtyReqEntity {
    private String rid;

    public void setRid(String rid) {
        this.rid = rid;
    }
}
