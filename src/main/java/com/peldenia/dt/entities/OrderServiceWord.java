/*
 * Read-only pair of a code string and its message text, with getters only.
 */
package com.peldenia.dt.entities;

/**
 * 服务提示语：msgcode 为服务种类
 */
public class OrderServiceWord {
    private String msgcode;
    private String msg;

    public String getMsgcode() {
        return msgcode;
    }

    public String getMsg() {
        return msg;
    }
}
