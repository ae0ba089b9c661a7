/*
 * Result holding two string ids; only getters exist, so nothing here sets them.
 */
package com.peldenia.dt.entities;

/**
 * 按手机号搜索到的好友
 */
public class AddFriendForSearchEntity {
    private String rid;
    private String doctoruserid;

    public String getRid() {
        return rid;
    }

    public String getDoctoruserid() {
        return doctoruserid;
    }
}
