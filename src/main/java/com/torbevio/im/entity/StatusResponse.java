/*
 * Read-only answer to an online-status query: two fields with getters and no setters.
 */
package com.torbevio.im.entity;

/**
 * 查询当前在线状态的应答，code "000" 为成功
 */
public class StatusResponse {

	private String code;
	private String respTitle;

	public String getCode() {
		return code;
	}

	public String getRespTitle() {
		return respTitle;
	}
}
