/*
 * Withdraws a sent message: it sends a withdraw notice and, once the server confirms, removes the
 * original from the database and emits it changed into the withdraw tip.
 */
package com.torbevio.im;

import android.content.Context;

import com.torbevio.im.db.IMDBManager;
import com.torbevio.im.entity.MessageEntity;
import com.torbevio.im.utils.IMMessageUtil;

import rx.Observable;
import rx.Subscriber;

/**
 * 会话操作：撤回消息
 */
public class IMConversationManager {

	private static IMConversationManager instance;

	public static synchronized IMConversationManager getInstance() {
		if (instance == null) {
			instance = new IMConversationManager();
		}
		return instance;
	}

	/**
	 * 发出撤回通知并等服务器确认；成功后本地删除原消息，原消息对象改为撤回提示后发出
	 */
	public Observable<MessageEntity> withdraw(final Context context, final MessageEntity msg) {
		// Cold Observable: the work runs on the subscribing thread at each subscription, and each
		// subscription sends the notice again.
		return Observable.create(new Observable.OnSubscribe<MessageEntity>() {
			@Override
			public void call(Subscriber<? super MessageEntity> subscriber) {
				MessageEntity notice = IMMessageUtil.obtainWithdrawMessage(context, msg);
				// sendAndWait blocks until the result is known, so subscribe off the main thread.
				if (IMMessageManager.getInstance().sendAndWait(notice)) {
					IMDBManager.getInstance().deleteMessage(msg.getMsgId());
					// msg is changed in place, so views that hold this object show the withdraw
					// tip.
					msg.setMsgType(notice.getMsgType());
					msg.setMsgDisplayType(notice.getMsgDisplayType());
					subscriber.onNext(msg);
					subscriber.onCompleted();
				} else {
					// On failure the database and msg are left unchanged.
					subscriber.onError(new IllegalStateException("withdraw failed: " + msg.getMsgId()));
				}
			}
		});
	}
}
