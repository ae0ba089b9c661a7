/*
 * Implementers receive the whole message entity, not just its id.
 */
package com.torbevio.im.withdraw;

import com.torbevio.im.entity.MessageEntity;

/**
 * 用户选择撤回一条消息
 */
public interface IWithDrawListener {

	void withDraw(MessageEntity msg);
}
