/*
 * Reports to the score service that an order was shared. It sends orderDetailId under the
 * "ordersharescore" action through uscore. The request runs on the IO scheduler and the result
 * arrives on the Android main thread.
 */
package com.peldenia.dt.api;

import com.peldenia.dt.entities.base.EmptyEntity;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ScoreDao {

    public static Observable<EmptyEntity> ordersharescore(String orderDetailId) {
        Map<String, String> map = new HashMap<>();
        map.put("orderDetailId", orderDetailId);
        return ApiProvides.getNorriviaApi().uscore(Request.getParams("ordersharescore", map)).map
                (new MapParseResult<EmptyEntity>(EmptyEntity.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
