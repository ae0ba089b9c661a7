/*
 * Read-only view of one contact's profile: seven string fields exposed through getters, none
 * through setters.
 */
package com.peldenia.dt.entities;

/**
 * 通讯录联系人在平台上的信息
 */
public class ContactResEntity {
    private String uid;
    private String name;
    private String headname;
    private String sex;
    /**
     * age is a string; parse it before any numeric comparison.
     */
    private String age;
    /**
     * usertype and isattention are strings too, with no enum or validation here.
     */
    private String usertype;
    private String isattention;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getHeadname() {
        return headname;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getUsertype() {
        return usertype;
    }

    public String getIsattention() {
        return isattention;
    }
}
