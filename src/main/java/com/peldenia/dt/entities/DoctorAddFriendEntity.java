/*
 * Serializable, read-only record of one doctor friend: six string fields exposed through getters
 * only. Because it is Serializable, the whole object can pass through Java serialization without a
 * field-by-field copy.
 */
package com.peldenia.dt.entities;

import java.io.Serializable;

/**
 * 添加的医生好友
 */
public class DoctorAddFriendEntity implements Serializable {
    private String rid;
    private String doctoruserid;
    private String relaid;
    private String name;
    private String hospname;
    private String photo;

    public String getRid() {
        return rid;
    }

    public String getDoctoruserid() {
        return doctoruserid;
    }

    public String getRelaid() {
        return relaid;
    }

    public String getName() {
        return name;
    }

    public String getHospname() {
        return hospname;
    }

    public String getPhoto() {
        return photo;
    }
}
