/*
 * Request body whose service id, price and daily limit are fixed at construction; it has no
 * setters or getters.
 */
package com.peldenia.dt.entities.req;

/**
 * 修改服务的价格和每日限额
 */
public class UpdateServiceInfoEntity {
    private String sid;
    private String price;
    private String limitnum;

    public UpdateServiceInfoEntity(String sid, String price, String limitnum) {
        this.sid = sid;
        this.price = price;
        this.limitnum = limitnum;
    }
}
