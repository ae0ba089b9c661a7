/*
 * A quick-reply template with an int id, the group it belongs to by id and by name, and its reply
 * text, all of which can be set. It is Serializable, so it can be stored whole as a Serializable
 * value.
 */
package com.peldenia.dt.entities;

import java.io.Serializable;

/**
 * 快捷回复模板
 */
public class ReplyTempEntity implements Serializable {
    /**
     * Because this is a primitive int, an id that was never set reads as 0, not null.
     */
    private int id;
    private String groupid;
    private String groupName;
    private String replyInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getReplyInfo() {
        return replyInfo;
    }

    public void setReplyInfo(String replyInfo) {
        this.replyInfo = replyInfo;
    }
}
