package com.peldenia.dt.entities.req;

/**
 * Amounts are strings. In the sample acct is negative and has fewer decimals than price (-0.154
 * against 0.15435), so the two need not match in sign or precision.
 */
public class SettleItemEntity {

    /**
     * price : 0.15435
     * acct : -0.154
     * acctype : 电话服务费(itb)
     * time : 2016-03-23 17:48:15
     * settledate : 2016-04-15
     * settlenum : 1.2
     * accname : 呼叫中心
     */
    /**
     * 结算ID
     */
    public String rid;
    /**
     * 原始费用
     */
    public String price;
    /**
     * 实际费用
     */
    public String acct;
    /**
     * 费用类型
     */
    public String acctype;
    /**
     * 结算时间
     */
    public String time;
    /**
     * 结算时间
     */
    public String settledate;
    /**
     * 结算成功电话总数
     */
    public String settlenum;
    /**
     * 广告名称（名称为空则为：电话服务费）
     */
    public String accname;

}
