/*
 * RxJava subscriber for a withdraw request: each emitted message goes to sendMsgSuccess. An error
 * shows a short 撤回失败 toast, then passes the id given at construction to sendMsgError. Completion
 * does nothing.
 */
package com.torbevio.im.withdraw;

import android.content.Context;
import android.widget.Toast;

import com.torbevio.im.entity.MessageEntity;

import rx.Subscriber;

/**
 * 撤回的结果：成功时得到已改为撤回提示的原消息，失败时提示并给出原消息编号
 */
public abstract class IMWithDrawResponseObserver extends Subscriber<MessageEntity> {

	private final String msgId;
	private final Context context;

	public IMWithDrawResponseObserver(String msgId, Context context) {
		this.msgId = msgId;
		this.context = context;
	}

	public abstract void sendMsgSuccess(MessageEntity messageEntity);

	public abstract void sendMsgError(String oldMsgId);

	@Override
	public void onCompleted() {
	}

	@Override
	public void onError(Throwable e) {
		Toast.makeText(context, "撤回失败", Toast.LENGTH_SHORT).show();
		sendMsgError(msgId);
	}

	@Override
	public void onNext(MessageEntity messageEntity) {
		sendMsgSuccess(messageEntity);
	}
}
