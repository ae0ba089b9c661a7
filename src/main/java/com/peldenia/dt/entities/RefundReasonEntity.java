/*
 * A read-only refund reason: an id plus its descriptive text.
 */
package com.peldenia.dt.entities;

/**
 * 退款原因
 */
public class RefundReasonEntity {
    private String rid;
    private String desc;

    public String getRid() {
        return rid;
    }

    public String getDesc() {
        return desc;
    }
}
