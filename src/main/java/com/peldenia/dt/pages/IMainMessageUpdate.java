package com.peldenia.dt.pages;

import com.torbevio.im.IMMessageManager;

/**
 * 消息状态的提示更新
 */
public interface IMainMessageUpdate {
	/*
	 * 更新主界面消息数量
	 */
	void updateMainMessageCount(int count);

	/*
	 * 根据不同的消息类型来更新不同的消息数量
	 */
	void updateMessageCount(IMMessageManager.MessageType messageType, int count);
}
