/*
 * Read-only order detail of ten strings with getters only.
 */
package com.peldenia.dt.entities;

/**
 * 订单详情
 */
public class OrderDetailEntity {
    private String orderno;
    /**
     * orderdate and endtime are strings with no parsing here; price and score likewise stay text.
     */
    private String orderdate;
    private String endtime;
    private String patientname;
    private String servicename;
    private String servicecode;
    private String servicestatus;
    private String price;
    private String score;
    /**
     * A free-text string, not a Comment object.
     */
    private String comment;

    public String getOrderno() {
        return orderno;
    }

    public String getOrderdate() {
        return orderdate;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getPatientname() {
        return patientname;
    }

    public String getServicename() {
        return servicename;
    }

    public String getServicecode() {
        return servicecode;
    }

    public String getServicestatus() {
        return servicestatus;
    }

    public String getPrice() {
        return price;
    }

    public String getScore() {
        return score;
    }

    public String getComment() {
        return comment;
    }
}
