package com.peldenia.dt.widgets.picker;

/**
 在滚轮中滚动数据项改变被调用的接口
 */

public interface OnWheelChangedListener {
    /**
     改变滚轮时调用
     @param wheel the wheel view whose state has changed
     @param oldValue the old value of current item
     @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
