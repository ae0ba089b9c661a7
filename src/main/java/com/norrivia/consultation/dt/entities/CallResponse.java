/*
 * Holds the iswillcall flag and the message string of a call reply, with plain getters and setters
 * and no logic of its own.
 */
package com.norrivia.consultation.dt.entities;

public class CallResponse {
    private String iswillcall;
    private String message;

    public String getIswillcall() {
        return iswillcall;
    }

    public void setIswillcall(String iswillcall) {
        this.iswillcall = iswillcall;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
