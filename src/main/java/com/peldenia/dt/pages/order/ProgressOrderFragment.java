/*
 * Loads order pages from OrderDao.dorderlistv1. The request runs on the IO scheduler and results
 * reach the base observer on the Android main thread, as needed because it updates views.
 */
package com.peldenia.dt.pages.order;

import com.peldenia.dt.api.OrderDao;
import com.peldenia.dt.entities.OrderEntity;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProgressOrderFragment extends BaseOrderFragment {

    @Override
    protected Subscription loadData(int pageIndex, int pageSize, Observer<OrderEntity> observer) {
        return OrderDao.dorderlistv1( pageIndex, pageSize)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
