/*
 * Holds a settlement summary as two strings of HTML, as the sample shows. settledesc wraps a total
 * in a font tag. unsettled is a table whose first row is a header and whose other rows each give
 * an order number, a detail, an ad name and a fee. Nothing here parses either string, so a caller
 * must render them as HTML to show them without tags. Amounts inside them are text with a currency
 * suffix, not numbers.
 */
package com.peldenia.dt.entities.req;

public class SettleInfoEntity {

    /**
     * settledesc :   全部未结订单合计： <font color="red">4.77元</font>
     * unsettled : <table><tr><td style="color:#999;">订单号</td><td style="color:#999;">详情</td><td style="color:#999;">广告名</td><td style="color:#999;">费用</td></tr><tr><td>40:14903</td><td>扫描呼出</td><td>智能电话机器人</td><td>2.42元</td></tr><tr><td>40:14902</td><td>扫描呼出</td><td>智能电话机器人</td><td>0.71元</td></tr><tr><td>40:14633</td><td>扫描呼出</td><td>智能电话机器人</td><td>0.03元</td></tr><tr><td>40:11140</td><td>扫描呼出</td><td>智能电话机器人</td><td>0.25元</td></tr><tr><td>49-14344-004</td><td>扫描呼出</td><td></td><td>0.30元</td></tr><tr><td>49-14344-003</td><td>扫描呼出</td><td></td><td>0.30元</td></tr><tr><td>49-14344-002</td><td>扫描呼出</td><td></td><td>0.30元</td></tr><tr><td>40:10999</td><td>扫描呼出</td><td>智能电话机器人</td><td>0.02元</td></tr><tr><td>40:10975</td><td>归档接入</td><td>呼叫中心</td><td>0.00元</td></tr><tr><td>49-12465-008</td><td>扫描呼出</td><td></td><td>0.20元</td></tr><tr><td>40:10826</td><td>扫描呼出</td><td>智能电话机器人</td><td>0.04元</td></tr><tr><td>40:10981</td><td>归档接入</td><td>呼叫中心</td><td>0.00元</td></tr><tr><td>40:10625</td><td>归档接入</td><td>智能电话机器人</td><td>0.00元</td></tr><tr><td>70:7180</td><td>归档接入</td><td>呼叫中心</td><td>0.00元</td></tr><tr><td>30:6291</td><td>扫描呼出</td><td>呼叫中心</td><td>0.10元</td></tr>
     * unsettled : <table><tr><td style="color:#999;">订单号</td><td style="color:#999;">详情</td><td style="color:#999;">广告名</td><td style="color:#999;">费用</td></tr><tr><td>40:14903</td><td>扫描呼出</td><td>智能电话机器人</td><td>2.42元</td></tr><tr><td>40:14902</td><td>扫描呼出</td><td>智能电话机器人</td><td>0.71元</td></tr><tr><td>40:14633</td><td>扫描呼出</td><td>智能电话机器人</td><td>0.03元</td></tr><tr><td>40:11140</td><td>扫描呼出</td><td>智能电话机器人</td><td>0.25元</td></tr><tr><td>49-14344-004</td><td>扫描呼出</td><td></td><td>0.30元</td></tr>
     */

    public String settledesc;
    /**
     * Both fields are public and have no accessors, so they are read and written directly.
     */
    public String unsettled;
}
