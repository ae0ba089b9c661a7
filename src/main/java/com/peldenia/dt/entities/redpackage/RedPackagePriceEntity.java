/*
 * Carries one red-packet price as a string, such as the sample 0.00, through a plain getter and
 * setter.
 */
package com.peldenia.dt.entities.redpackage;

public class RedPackagePriceEntity {

    /**
     * redPacketPrice : 0.00
     */

    private String redPacketPrice;

    public String getRedPacketPrice() {
        return redPacketPrice;
    }

    public void setRedPacketPrice(String redPacketPrice) {
        this.redPacketPrice = redPacketPrice;
    }
}
