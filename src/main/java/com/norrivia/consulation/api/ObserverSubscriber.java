/*
 * A subscriber that passes each completion, error and item straight to a wrapped Observer. The
 * Observer can be reused while subclasses add work around the calls.
 */
package com.norrivia.consulation.api;

import rx.Observer;
import rx.Subscriber;

/**
 * 把结果转交给给定的 Observer 的订阅者；子类在转交前后加上页面自己的处理（如加载框）
 */
public class ObserverSubscriber<T> extends Subscriber<T> {
    private final Observer<T> observer;

    public ObserverSubscriber(Observer<T> observer) {
        this.observer = observer;
    }

    @Override
    public void onCompleted() {
        observer.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        observer.onError(e);
    }

    @Override
    public void onNext(T t) {
        observer.onNext(t);
    }
}
