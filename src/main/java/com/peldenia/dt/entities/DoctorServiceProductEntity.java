/*
 * Read-only description of one service as five strings with getters only.
 */
package com.peldenia.dt.entities;

/**
 * 医生开通的服务
 */
public class DoctorServiceProductEntity {
    private String code;
    private String name;
    private String description;
    /**
     * price is text; parse it before any sum.
     */
    private String price;
    /**
     * isopen is kept as text; nothing here converts it to a boolean.
     */
    private String isopen;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getIsopen() {
        return isopen;
    }
}
