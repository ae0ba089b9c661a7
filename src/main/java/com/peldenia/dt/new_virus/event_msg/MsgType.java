/*
 * Wraps one string value set at construction and read back through getS.
 */
package com.peldenia.dt.new_virus.event_msg;

public class MsgType {
    String s;
    public MsgType(String s){
        this.s=s;
    }
    public String getS() {
        return s;
    }
}
