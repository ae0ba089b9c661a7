/*
 * A request body carrying a user id string, written through setUid.
 */
package com.peldenia.dt.entities.intro;

/**
 * 只带用户 id 的请求
 */
public class UidEntity {
    private String uid;

    public void setUid(String uid) {
        this.uid = uid;
    }
}
