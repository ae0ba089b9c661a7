/*
 * Holds one rid set through setRid; it has no getter here.
 */
package com.peldenia.dt.entities;

/**
 * 按 id 查询的请求
 */
public class GetInfoEntity {
    private String rid;

    public void setRid(String rid) {
        this.rid = rid;
    }
}
