/*
 * Base activity that registers itself with the activity stack in onCreate and removes itself in
 * onDestroy. It also ties Rx subscriptions to its life: anything passed to addSubscription is
 * unsubscribed when the activity is destroyed.
 */
package com.norrivia.base.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import dt.peldenia.com.basemodule.base.ActivityStackManager;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 页面基类：入页面栈，页面关闭时取消 Rx 订阅
 */
public class BaseActivity extends AppCompatActivity {
    private CompositeSubscription compositeSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (compositeSubscription != null) {
            // Unsubscribing before super.onDestroy stops callbacks from reaching a destroyed
            // activity; a CompositeSubscription also unsubscribes anything added after this point
            // immediately.
            compositeSubscription.unsubscribe();
        }
        ActivityStackManager.getInstance().popActivity(this);
        super.onDestroy();
    }

    public void addSubscription(Subscription subscription) {
        if (compositeSubscription == null) {
            // Created on first use, so a page with no subscriptions allocates none.
            compositeSubscription = new CompositeSubscription();
        }
        compositeSubscription.add(subscription);
    }
}
