package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

/** Stand-in for okhttputils' GET request builder (see OkHttpUtils). */
public class GetBuilder {
    private String url;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(url);
    }
}
