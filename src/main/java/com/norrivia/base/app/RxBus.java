/*
 * Process-wide event bus: send pushes any object to every current subscriber of toObservable, and
 * subscribers filter by type themselves. A PublishSubject drops events sent before a subscription
 * starts.
 */
package com.norrivia.base.app;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 应用内事件总线：send 发出的对象交给 toObservable 的每个订阅者
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();
    /**
     * Serialized so that send calls from several threads never overlap in a subscriber's onNext.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getDefault() {
        return INSTANCE;
    }

    public void send(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> toObservable() {
        return bus;
    }
}
