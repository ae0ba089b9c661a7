/*
 * Immutable event object carrying a string index, set once at construction.
 */
package com.peldenia.dt.new_virus.event_msg;

public class HsitoryListEvent {
    private String index;
    public HsitoryListEvent(String index){
       this.index=index;
    }

    public String getIndex() {
        return index;
    }
}
