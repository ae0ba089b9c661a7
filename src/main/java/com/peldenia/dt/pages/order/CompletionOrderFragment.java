/*
 * Supplies the completed orders to the shared order list: it fetches one page off the main thread,
 * delivers the results on the main thread, and returns the Subscription so the caller can cancel
 * it.
 */
package com.peldenia.dt.pages.order;

import com.peldenia.dt.api.OrderDao;
import com.peldenia.dt.entities.OrderEntity;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CompletionOrderFragment extends BaseOrderFragment {

    @Override
    protected Subscription loadData(int pageIndex, int pageSize, Observer<OrderEntity> observer) {
        return OrderDao.dcompletedorderlistv1(pageIndex, pageSize)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
