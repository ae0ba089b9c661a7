/*
 * Declares the network side of the chat red-packet flow, where each call starts one request and
 * returns its Subscription.
 */
package com.peldenia.dt.pages.im.i;

import android.animation.ObjectAnimator;

import rx.Subscription;

public interface IChatModel {
    public Subscription requestOpenRedPkg(ObjectAnimator objectAnimatorScale, String orderDetailId);

    public Subscription requestRedPkg(String orderDetailId);

    public Subscription shareRedPkgSuccess(String orderDetailId);

    public Subscription requestShareInfo(String orderDetailId);
}
