/*
 * Mutable holder of the text that one system notice in the chat list shows.
 */
package com.torbevio.im.entity;

/**
 * 聊天列表中的系统提示
 */
public class SystemMessage {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
