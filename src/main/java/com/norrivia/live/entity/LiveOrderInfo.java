/*
 * Holds one order id in a private field with no accessors.
 */
package com.norrivia.live.entity;

/**
 * 直播报名的订单
 */
public class LiveOrderInfo {
    private String orderid;
}
