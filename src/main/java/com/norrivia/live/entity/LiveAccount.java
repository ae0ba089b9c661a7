/*
 * Immutable record of the current user's id, name, description and photo. It is filled only
 * through the constructor and has no getters.
 */
package com.norrivia.live.entity;

/**
 * 直播模块中当前用户的身份
 */
public class LiveAccount {
    private final String userid;
    private final String name;
    private final String des;
    private final String headphoto;

    public LiveAccount(String userid, String name, String des, String headphoto) {
        this.userid = userid;
        this.name = name;
        this.des = des;
        this.headphoto = headphoto;
    }
}
