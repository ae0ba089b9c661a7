/*
 * Write-only request body for a refund: setters fill the order id, reason id and reason text, and
 * no getters read them back.
 */
package com.peldenia.dt.entities.req;

/**
 * 退款申请：订单、原因编号和原因描述
 */
public class ConsultOrderRefundReqEntity {

    private String orderid;
    private String reasonid;
    private String reasondesc;

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setReasonid(String reasonid) {
        this.reasonid = reasonid;
    }

    public void setReasondesc(String reasondesc) {
        this.reasondesc = reasondesc;
    }
}
