/*
 * Request with four string fields set through setters and no getters; any field left unset stays
 * null.
 */
package com.peldenia.dt.entities;

/**
 * 校验短信验证码
 */
public class CheckPhoneCodeReqEntity {
    private String uid;
    private String vcode;
    private String type;
    private String ctype;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }
}
