/*
 * Holds sid, price and limitnum as strings and is Serializable.
 */
package com.peldenia.dt.entities;

import java.io.Serializable;

public class UserServiceProDuctOpen implements Serializable {

    private String sid;
    private String price;
    private String limitnum;




    /**
     * Returns price with any fraction dropped rather than rounded: "12.8" gives "12" and "-2.5"
     * gives "-2". If price is null or not a number, Double.valueOf throws; the stack trace is
     * printed and the raw value, null included, is returned.
     */
    public String getPrice() {
        String form=null;
        try {
            Double d = Double.valueOf(price);
            form = String.valueOf(d.intValue());
        } catch (Exception e) {
            e.printStackTrace();
            form = price;
        }
        return form;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLimitnum() {
        return limitnum;
    }

    public void setLimitnum(String limitnum) {
        this.limitnum = limitnum;
    }

    public String getSid() {
        return this.sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }





}
