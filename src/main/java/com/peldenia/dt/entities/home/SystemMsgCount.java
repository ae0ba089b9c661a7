/*
 * A count holder with no setter. The count is an Integer, so it can be null, and unboxing a null
 * count throws.
 */
package com.peldenia.dt.entities.home;

/**
 * 系统消息未读数
 */
public class SystemMsgCount {
    private Integer count;

    public SystemMsgCount(Integer count) {
        this.count = count;
    }

    public Integer getCount() {
        return count;
    }
}
