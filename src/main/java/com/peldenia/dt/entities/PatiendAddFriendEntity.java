/*
 * Read-only patient record of seven strings. Unlike DoctorAddFriendEntity it does not implement
 * Serializable, so Java serialization of it throws NotSerializableException.
 */
package com.peldenia.dt.entities;

/**
 * 添加的患者
 */
public class PatiendAddFriendEntity {
    private String rid;
    private String patientid;
    private String relaid;
    private String name;
    private String sex;
    private String age;
    private String photo;

    public String getRid() {
        return rid;
    }

    public String getPatientid() {
        return patientid;
    }

    public String getRelaid() {
        return relaid;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getPhoto() {
        return photo;
    }
}
