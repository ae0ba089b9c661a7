/*
 * Event object holding one string id, set only through the constructor.
 */
package com.peldenia.dt.new_virus.event_msg;

public class MsgTiao {
    private String id;

    public String getId() {
        return id;
    }

    public MsgTiao(String id){
        this.id=id;
    }
}
