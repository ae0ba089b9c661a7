/*
 * Holds one token string, with a getter and no setter.
 */
package com.peldenia.dt.entities;

/**
 * 登录应答中的令牌
 */
public class UserTokenEntity {
    private String token;

    public String getToken() {
        return token;
    }
}
