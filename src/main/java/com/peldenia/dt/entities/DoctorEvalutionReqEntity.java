/*
 * Four private string fields with no constructor arguments or accessors in this class.
 */
package com.peldenia.dt.entities;

/**
 * 医生评价的查询条件
 */
public class DoctorEvalutionReqEntity {
    private String rid;
    private String pagesize;
    private String time;
    private String type;
}
