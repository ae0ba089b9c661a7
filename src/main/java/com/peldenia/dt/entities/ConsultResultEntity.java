/*
 * Wraps a single price string with a getter and no setter.
 */
package com.peldenia.dt.entities;

/**
 * 咨询服务价格
 */
public class ConsultResultEntity {
    private String price;

    public String getPrice() {
        return price;
    }
}
