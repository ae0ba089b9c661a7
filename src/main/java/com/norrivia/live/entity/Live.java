/*
 * Serializable summary of a live broadcast, into which the sign-up call's reply is parsed.
 * Subclasses duplicate an instance through copyFrom.
 */
package com.norrivia.live.entity;

/**
 * 直播
 */
public class Live implements java.io.Serializable {
    private int id;
    private String title;
    private long startTime;
    private long status;
    private String statusName;
    private long signedNum;

    public int getId() {
        return id;
    }

    /**
     * Copies every field so that a subclass can wrap an existing Live. A field added to this class
     * must also be added here, or LiveWithPosition will drop it.
     */
    protected void copyFrom(Live live) {
        id = live.id;
        title = live.title;
        startTime = live.startTime;
        status = live.status;
        statusName = live.statusName;
        signedNum = live.signedNum;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public long getSignedNum() {
        return signedNum;
    }
}
