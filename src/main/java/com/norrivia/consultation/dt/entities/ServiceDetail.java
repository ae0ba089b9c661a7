/*
 * Wraps a single service detail id, kept as a String with a plain getter and setter.
 */
package com.norrivia.consultation.dt.entities;

public class ServiceDetail {

    private String servicedetailid;

    public String getServicedetailid() {
        return servicedetailid;
    }

    public void setServicedetailid(String servicedetailid) {
        this.servicedetailid = servicedetailid;
    }
}
