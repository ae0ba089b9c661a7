package com.peldenia.dt;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import dt.peldenia.com.basemodule.base.BaseApplication;

/**
 * 应用
 */
public class DTApplication extends BaseApplication {
    private RequestQueue requestQueue;

    public static DTApplication getInstance() {
        return (DTApplication) BaseApplication.getInstance();
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }
}
