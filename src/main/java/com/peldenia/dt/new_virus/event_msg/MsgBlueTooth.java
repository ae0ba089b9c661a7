/*
 * Event object carrying a single on/off flag fixed when it is constructed.
 */
package com.peldenia.dt.new_virus.event_msg;

public class MsgBlueTooth {
    private boolean open;

    public MsgBlueTooth(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }
}
