/*
 * The query sent to doctorlist; its fields are public and set directly.
 */
package com.norrivia.consulation.entities;

/**
 * 医生列表的查询条件：搜索词、科室、排序、分页
 */
public class DoctorListParams {
    public String code;
    public String departmentId;
    public String sort;
    public int pageIndex;
    public int pageSize = 20;
}
