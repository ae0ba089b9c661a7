/*
 * Request body whose three strings are fixed by the constructor; type is not checked against the
 * two listed values, so any text passes.
 */
package com.peldenia.dt.entities;

/**
 * 获取短信验证码的请求：手机号、用途（register 注册、returnpwd 找回密码）、用户类型
 */
public class GetSmsValidatorReqEntity {
    private String phone;
    private String type;
    private String usertype;

    public GetSmsValidatorReqEntity(String phone, String type, String usertype) {
        this.phone = phone;
        this.type = type;
        this.usertype = usertype;
    }
}
