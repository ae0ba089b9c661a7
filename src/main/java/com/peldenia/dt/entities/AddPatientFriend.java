/*
 * Request carrying one uid, set through its only setter.
 */
package com.peldenia.dt.entities;

/**
 * 添加患者好友的请求
 */
public class AddPatientFriend {
    private String uid;

    public void setUid(String uid) {
        this.uid = uid;
    }
}
