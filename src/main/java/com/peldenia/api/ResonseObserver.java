package com.peldenia.api;

/**
 * 请求结果的观察者，同 com.norrivia.base.api.ResonseObserver
 */
public abstract class ResonseObserver<T> extends com.norrivia.base.api.ResonseObserver<T> {
}
