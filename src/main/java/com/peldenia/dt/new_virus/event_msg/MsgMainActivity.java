package com.peldenia.dt.new_virus.event_msg;

/**
 * Event for MainActivity: a request ("权限", "扫一扫", "重新绑定") or a scanned or typed code.
 */
public class MsgMainActivity {
    String s;

    public MsgMainActivity(String s) {
        this.s = s;
    }

    public String getS() {
        return s;
    }
}
