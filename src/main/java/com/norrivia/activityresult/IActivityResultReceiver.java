/*
 * Receives the parsed value for each of the three result kinds; the nested abstract class ignores
 * canceled and other results, so a subclass only writes onResultOk.
 */
package com.norrivia.activityresult;

/**
 * 接收解析好的页面结果
 */
public interface IActivityResultReceiver<R, C, F> {
    void onResultOk(R result);

    void onResultCanceled(C result);

    void onResultOther(F result);

    /** 只关心 OK 的结果 */
    abstract class SampleActivityResultReceiver<R, C, F> implements IActivityResultReceiver<R, C, F> {
        @Override
        public void onResultCanceled(C result) {
        }

        @Override
        public void onResultOther(F result) {
        }
    }
}
