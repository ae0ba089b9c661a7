/*
 * Base Rx observer for requests: subclasses write onNext, completion is ignored, and every error
 * is logged and shown as a toast. defaultObserver gives one that drops values and only reports
 * errors.
 */
package com.norrivia.base.api;

import android.os.Handler;
import android.os.Looper;

import com.norrivia.http.ApiException;

import dt.peldenia.com.basemodule.base.BaseApplication;
import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.util.ToastUtils;

import rx.Observer;

/**
 * 请求结果的观察者：出错时提示服务器的信息或网络异常
 */
public abstract class ResonseObserver<T> implements Observer<T> {

    public static <T> ResonseObserver<T> defaultObserver() {
        return new ResonseObserver<T>() {
            @Override
            public void onNext(T t) {
            }
        };
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        LogDebug.e("request failed: " + e);
        // An ApiException shows its own message and any other throwable shows a fixed
        // network-error text; a null message shows no toast.
        final String msg = e instanceof ApiException ? e.getMessage() : "网络异常，请稍后再试";
        if (BaseApplication.getInstance() != null && msg != null) {
            // Posting to the main looper lets onError run on any thread while the toast is still
            // made on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.makeText(BaseApplication.getInstance(), msg);
                }
            });
        }
    }
}
