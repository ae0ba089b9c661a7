/*
 * Event object carrying a string type, fixed at construction, with no setter.
 */
package com.peldenia.dt.new_virus.event_msg;

public class MsgOPenBluetooth {
    private String type;
    public MsgOPenBluetooth(String type){
        this.type=type;
    }

    public String getType() {
        return type;
    }
}
