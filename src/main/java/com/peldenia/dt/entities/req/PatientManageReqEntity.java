/*
 * Write-only request body: setters fill the service detail id, a remark and a score, which is kept
 * as a string rather than a number.
 */
package com.peldenia.dt.entities.req;

/**
 * 结束服务后管理患者：服务、备注和评分
 */
public class PatientManageReqEntity {

    private String servicedetailid;
    private String remark;
    private String score;

    public void setServicedetailid(String servicedetailid) {
        this.servicedetailid = servicedetailid;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
