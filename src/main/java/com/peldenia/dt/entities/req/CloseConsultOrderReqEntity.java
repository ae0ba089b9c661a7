/*
 * A request body with two string ids, an order id and a service detail id. Both are stored as
 * given with no checks, and the sample shows each as a numeric string such as 1.
 */
package com.peldenia.dt.entities.req;

public class CloseConsultOrderReqEntity {
    /**
     * orderid : 1
     * servicedetailid : 1
     */

    private String orderid;
    private String servicedetailid;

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
}
