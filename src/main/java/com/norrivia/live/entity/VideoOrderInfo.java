/*
 * Holds one video order id in a private field with no accessors.
 */
package com.norrivia.live.entity;

/**
 * 视频购买的订单
 */
public class VideoOrderInfo {
    private String orderid;
}
