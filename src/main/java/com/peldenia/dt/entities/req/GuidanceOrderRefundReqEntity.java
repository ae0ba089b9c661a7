/*
 * A request body naming a record by rid together with a service detail id. Both are kept as raw
 * strings with plain accessors.
 */
package com.peldenia.dt.entities.req;

public class GuidanceOrderRefundReqEntity {

    private String rid;
    private String servicedetailid;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getServicedetailid() {
        return servicedetailid;
    }

    public void setServicedetailid(String servicedetailid) {
        this.servicedetailid = servicedetailid;
    }
}
