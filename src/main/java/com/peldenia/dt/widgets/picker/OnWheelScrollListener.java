package com.peldenia.dt.widgets.picker;

/**
 滚动监听
 */
public interface OnWheelScrollListener {

    /**
     滚轮开始滚动时调用
     @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);

    /**
     滚动完成时调用
     @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
