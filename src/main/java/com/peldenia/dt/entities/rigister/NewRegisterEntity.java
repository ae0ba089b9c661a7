/*
 * Read-only response after registering: user ids, login token and time, account status and doctor
 * number, all strings with getters only and no setters.
 */
package com.peldenia.dt.entities.rigister;

/**
 * 注册成功的返回：登录令牌与医生编号
 */
public class NewRegisterEntity {
    private String uid;
    private String token;
    private String logintime;
    private String status;
    private String userid;
    private String doctornum;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getLogintime() {
        return logintime;
    }

    public String getStatus() {
        return status;
    }

    public String getUserid() {
        return userid;
    }

    public String getDoctornum() {
        return doctornum;
    }
}
