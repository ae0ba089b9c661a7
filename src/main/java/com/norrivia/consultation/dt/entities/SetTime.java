/*
 * Carries one timestring value, which is public and also reachable through its getter and setter.
 */
package com.norrivia.consultation.dt.entities;

public class SetTime {

    public String timestring;

    public String getTimestring() {
        return timestring;
    }

    public void setTimestring(String timestring) {
        this.timestring = timestring;
    }


}
