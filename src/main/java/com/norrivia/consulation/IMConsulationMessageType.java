package com.norrivia.consulation;

/**
 * 会诊的 IM 通知类型（与 IMMessageType 同式："大类_小类"）
 */
public class IMConsulationMessageType {
    /** 收到会诊邀请 */
    public static final String MSG_TYPE_10_80 = "10_80";
    /** 收到会诊委托 */
    public static final String MSG_TYPE_10_81 = "10_81";
    /** 会诊已下单 */
    public static final String MSG_TYPE_20_70 = "20_70";
    /** 委托已接受 */
    public static final String MSG_TYPE_20_71 = "20_71";
    /** 委托已拒绝 */
    public static final String MSG_TYPE_20_72 = "20_72";
    /** 患者资料已更新 */
    public static final String MSG_TYPE_20_73 = "20_73";
    /** 受邀医生已接受 */
    public static final String MSG_TYPE_20_74 = "20_74";
    /** 受邀医生已拒绝 */
    public static final String MSG_TYPE_20_75 = "20_75";
    /** 会诊名单已确认 */
    public static final String MSG_TYPE_20_76 = "20_76";
}
