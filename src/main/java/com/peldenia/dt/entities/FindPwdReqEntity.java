/*
 * Request body fixed at construction: the three strings are stored as given, with no checks.
 */
package com.peldenia.dt.entities;

/**
 * 凭短信验证码重设密码
 */
public class FindPwdReqEntity {
    private String uid;
    private String pwd;
    private String vcode;

    public FindPwdReqEntity(String uid, String pwd, String vcode) {
        this.uid = uid;
        this.pwd = pwd;
        this.vcode = vcode;
    }
}
