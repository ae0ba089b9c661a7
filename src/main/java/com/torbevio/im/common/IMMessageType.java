/*
 * String constants for msgType, written as the session type, an underscore and a number. The
 * message manager sends types starting with 20 to onNotify and treats any type ending in _99 as a
 * withdraw, whatever its session prefix.
 */
package com.torbevio.im.common;

/**
 * 消息类型：会话类型_编号
 * 20_xx 为系统通知（经 onNotify 通知），40_xx 为单聊消息，50_xx 为群聊消息（编号同单聊）
 */
public class IMMessageType {

	public static final String MSG_TYPE_20_04 = "20_04";
	public static final String MSG_TYPE_20_19 = "20_19";
	/**
	 * 患者结束了咨询
	 */
	public static final String MSG_TYPE_20_21 = "20_21";
	public static final String MSG_TYPE_20_23 = "20_23";
	/**
	 * 医生好友关系有变化
	 */
	public static final String MSG_TYPE_20_30 = "20_30";
	/**
	 * 对方开启了好友验证
	 */
	public static final String MSG_TYPE_20_31 = "20_31";
	public static final String MSG_TYPE_20_33 = "20_33";

	/**
	 * 文本
	 */
	public static final String MSG_TYPE_40_01 = "40_01";
	/**
	 * 图片
	 */
	public static final String MSG_TYPE_40_02 = "40_02";
	/**
	 * 语音
	 */
	public static final String MSG_TYPE_40_03 = "40_03";
	/**
	 * 视频
	 */
	public static final String MSG_TYPE_40_05 = "40_05";
	/**
	 * 名片
	 */
	public static final String MSG_TYPE_40_06 = "40_06";
	/**
	 * 病情结论
	 */
	public static final String MSG_TYPE_40_07 = "40_07";
	/**
	 * 红包
	 */
	public static final String MSG_TYPE_40_20 = "40_20";
	/**
	 * 撤回，payLoad 的 withdrawId 为被撤回的消息
	 */
	public static final String MSG_TYPE_40_99 = "40_99";
}
