/*
 * Shares one Volley queue and one Handler among request subclasses. addRequest tags each request
 * with this controller's tag before queuing it. Results reach the caller as Handler messages:
 * MSG_SUC carries the response object and MSG_FAILED carries the error, both delivered on the
 * handler's own thread.
 */
package com.peldenia.dt.net.base;

import android.content.Context;
import android.os.Handler;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.peldenia.dt.commons.Constants;

/**
 * Volley 请求控制器：结果以 Constants.MSG_SUC / MSG_FAILED 消息交给 handler
 */
public class BaseNetController {
    private static final String METHOD_KEY = "METHOD=";
    protected Handler handler;
    protected Context context;
    private final String tag;
    private final RequestQueue requestQueue;

    public BaseNetController(Handler handler, Context context, String tag, RequestQueue requestQueue) {
        this.handler = handler;
        this.context = context;
        this.tag = tag;
        this.requestQueue = requestQueue;
    }

    protected void addRequest(StringRequest request) {
        // Giving every request the controller's tag lets all of them be cancelled together through
        // the queue's cancelAll(tag).
        request.setTag(tag);
        requestQueue.add(request);
    }

    /** 接口地址中 METHOD= 之后的动作名 */
    protected String getMethodName(String url) {
        // Everything after the first METHOD= is returned, so "a?METHOD=getList" gives "getList"; a
        // url without METHOD= gives "".
        int index = url.indexOf(METHOD_KEY);
        return index < 0 ? "" : url.substring(index + METHOD_KEY.length());
    }

    protected String getUrl(String url) {
        return url;
    }

    protected void onSuccess(Handler handler, Object response, String method) {
        handler.obtainMessage(Constants.MSG_SUC, response).sendToTarget();
    }

    protected void onFailed(Handler handler, Object error) {
        handler.obtainMessage(Constants.MSG_FAILED, error).sendToTarget();
    }
}
