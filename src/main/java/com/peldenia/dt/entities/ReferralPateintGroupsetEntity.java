/*
 * Holds the orderid, servicedetailid and destdoctoruserid strings together. Each stays null until
 * set, and the setters do no checking.
 */
package com.peldenia.dt.entities;

public class ReferralPateintGroupsetEntity {
    private String orderid;
    private String servicedetailid;
    private String destdoctoruserid;
    public ReferralPateintGroupsetEntity(){}

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getServicedetailid() {
        return servicedetailid;
    }

    public void setServicedetailid(String servicedetailid) {
        this.servicedetailid = servicedetailid;
    }

    public String getDestdoctoruserid() {
        return destdoctoruserid;
    }

    public void setDestdoctoruserid(String destdoctoruserid) {
        this.destdoctoruserid = destdoctoruserid;
    }
}
