/*
 * A session user record built from a doctor profile plus a login token. covert copies the
 * identity, hospital, department, title and status fields across, then attaches the token. The
 * setters let a caller later change the ids, doctor number, token, status, income status and login
 * time without rebuilding the object.
 */
package com.peldenia.dt.entities;

/**
 * 当前登录的用户，由医生信息和登录令牌得出
 */
public class UserEntity {
    private String userid;
    private String uid;
    private String doctorId;
    private String doctornumber;
    /**
     * The token is kept apart from the profile: covert takes it as its own argument instead of
     * reading it from info.
     */
    private String token;
    private String name;
    private String headphoto;
    private String hospname;
    private String deptname;
    private String departname;
    private String titlename;
    private String status;
    private String incomestatus;
    /**
     * Only setLogintime fills this field, so after covert it stays null until a caller sets it.
     */
    private String logintime;

    /**
     * Copies twelve fields from info and stores token exactly as given, so a null token yields a
     * user without one. info must be non-null, because a getter is called on it for each field.
     * Because Strings are immutable, reassigning info's fields afterwards does not change this
     * user.
     */
    public static UserEntity covert(DocMainInfoEntity info, String token) {
        UserEntity user = new UserEntity();
        user.userid = info.getUserid();
        user.uid = info.getUid();
        user.doctorId = info.getDoctorId();
        user.doctornumber = info.getDoctornumber();
        user.name = info.getName();
        user.headphoto = info.getHeadphoto();
        user.hospname = info.getHospname();
        user.deptname = info.getDeptname();
        user.departname = info.getDepartname();
        user.titlename = info.getTitlename();
        user.status = info.getStatus();
        user.incomestatus = info.getIncomestatus();
        user.token = token;
        return user;
    }

    public String getUserid() {
        return userid;
    }

    public String getUid() {
        return uid;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctornumber() {
        return doctornumber;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getHeadphoto() {
        return headphoto;
    }

    public String getHospname() {
        return hospname;
    }

    public String getDeptname() {
        return deptname;
    }

    public String getDepartname() {
        return departname;
    }

    public String getTitlename() {
        return titlename;
    }

    public String getStatus() {
        return status;
    }

    public void setIncomestatus(String incomestatus) {
        this.incomestatus = incomestatus;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDoctornumber(String doctornumber) {
        this.doctornumber = doctornumber;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLogintime(String logintime) {
        this.logintime = logintime;
    }
}
