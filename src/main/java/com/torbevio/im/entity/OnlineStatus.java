/*
 * Holds one online-status option read from JSON: a title, a reply text and a flag marking the
 * chosen option. Only the flag has a setter, so it is the one field changed locally.
 */
package com.torbevio.im.entity;

import java.io.Serializable;

/**
 * 医生的在线状态选项：标题、自动回复内容、是否为当前状态（"1"是）
 */
public class OnlineStatus implements Serializable {

	private String respTitle;
	private String respContents;
	private String isChosen;

	public String getRespTitle() {
		return respTitle;
	}

	public String getRespContents() {
		return respContents;
	}

	public String getIsChosen() {
		return isChosen;
	}

	public void setIsChosen(String isChosen) {
		this.isChosen = isChosen;
	}
}
