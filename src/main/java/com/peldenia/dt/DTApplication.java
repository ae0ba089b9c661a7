package com.peldenia.dt;

import com.android.volley.RequestQueue;

import dt.peldenia.com.basemodule.base.BaseApplication;
import dt.peldenia.com.basemodule.request.RequestQueueManager;

/**
 * 应用
 */
public class DTApplication extends BaseApplication {
    public static DTApplication getInstance() {
        return (DTApplication) BaseApplication.getInstance();
    }

    public RequestQueue getRequestQueue() {
        return RequestQueueManager.getRequestQueue();
    }
}
