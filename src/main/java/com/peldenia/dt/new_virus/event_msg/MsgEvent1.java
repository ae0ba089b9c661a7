/*
 * Event object wrapping one int code, set in the constructor and read-only.
 */
package com.peldenia.dt.new_virus.event_msg;

/**
 * 公共事件传递
 */

public class MsgEvent1 {
    private int msg;

    public MsgEvent1(int msg) {
        this.msg = msg;
    }

    public int getMsg() {
        return msg;
    }
}
