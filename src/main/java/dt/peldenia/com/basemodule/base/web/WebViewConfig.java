/*
 * Settings passed to ShareWebViewActivity. It is Serializable so it can travel as an intent extra.
 * Each setter returns this so settings can be chained; url and title start null, and needShare
 * starts false.
 */
package dt.peldenia.com.basemodule.base.web;

import java.io.Serializable;

/**
 * 网页页面的设置：地址、标题、是否可分享
 */
public class WebViewConfig implements Serializable {
    private String url;
    private String title;
    private boolean needShare;

    public String getUrl() {
        return url;
    }

    public WebViewConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public WebViewConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public boolean isNeedShare() {
        return needShare;
    }

    public WebViewConfig setNeedShare(boolean needShare) {
        this.needShare = needShare;
        return this;
    }
}
