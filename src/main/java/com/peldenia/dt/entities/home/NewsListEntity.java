/*
 * A read-only banner item: a code, a picture link and a target link.
 */
package com.peldenia.dt.entities.home;

/**
 * 首页轮播
 */
public class NewsListEntity {
    private String code;
    private String titlepic;
    private String url;

    public String getCode() {
        return code;
    }

    public String getTitlepic() {
        return titlepic;
    }

    public String getUrl() {
        return url;
    }
}
