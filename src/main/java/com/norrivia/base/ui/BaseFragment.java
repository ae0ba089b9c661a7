/*
 * Base fragment that collects Rx subscriptions and unsubscribes them all in onDestroy rather than
 * onDestroyView, so they outlive a view rebuild but not the fragment.
 */
package com.norrivia.base.ui;

import android.support.v4.app.Fragment;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Fragment 基类：销毁时取消 Rx 订阅
 */
public class BaseFragment extends Fragment {
    private CompositeSubscription compositeSubscription;

    @Override
    public void onDestroy() {
        if (compositeSubscription != null) {
            // After this, the composite unsubscribes anything added later at once.
            compositeSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    public void addSubscription(Subscription subscription) {
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
        compositeSubscription.add(subscription);
    }
}
