/*
 * Write-only request body with a service id, a code and the open flag, which is a string rather
 * than a boolean.
 */
package com.peldenia.dt.entities.req;

/**
 * 打开或关闭一项服务
 */
public class UpdateServiceSwitchEntity {
    private String sid;
    private String code;
    private String isopen;

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIsopen(String isopen) {
        this.isopen = isopen;
    }
}
