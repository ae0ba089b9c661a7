/*
 * Wraps one url string with a getter; nothing here validates it.
 */
package com.peldenia.dt.entities;

/**
 * 介绍患者给医生的链接（用于生成二维码）
 */
public class IntroduceEntity {
    private String url;

    public String getUrl() {
        return url;
    }
}
