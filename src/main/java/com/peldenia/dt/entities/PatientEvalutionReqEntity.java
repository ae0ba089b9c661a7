/*
 * Request body whose four strings are fixed by the constructor. Nothing can change it later, so
 * each page request needs a new instance with its own time value.
 */
package com.peldenia.dt.entities;

/**
 * 分页查询患者评价的请求：医生、每页条数、时间游标、方式（first 刷新、load 加载更多）
 */
public class PatientEvalutionReqEntity {
    private String rid;
    private String pagesize;
    private String time;
    private String type;

    public PatientEvalutionReqEntity(String rid, String pagesize, String time, String type) {
        this.rid = rid;
        this.pagesize = pagesize;
        this.time = time;
        this.type = type;
    }
}
