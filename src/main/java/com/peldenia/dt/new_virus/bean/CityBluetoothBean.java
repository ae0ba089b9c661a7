/*
 * Carries an upload URL, which can only be read, and a session number that can be read and
 * replaced.
 */
package com.peldenia.dt.new_virus.bean;

public class CityBluetoothBean {
    private String uploadUrl;
    private int sessionId;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }
}
