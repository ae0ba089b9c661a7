/*
 * Holds the two ids given to its constructor, stored without checks and never changed here.
 */
package com.peldenia.dt.entities;

/**
 * 按省、市查询医院的请求
 */
public class HospitalListReqEntity {
    private String pid;
    private String cid;

    public HospitalListReqEntity(String pid, String cid) {
        this.pid = pid;
        this.cid = cid;
    }
}
