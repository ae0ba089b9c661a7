/*
 * Single application-wide Volley request queue, created lazily from BaseApplication. Requests are
 * tagged when added so they can later be cancelled together by tag.
 */
package dt.peldenia.com.basemodule.request;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import dt.peldenia.com.basemodule.base.BaseApplication;

/**
 * 应用唯一的 Volley 请求队列，按 tag 取消
 */
public class RequestQueueManager {
    private static RequestQueue requestQueue;

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Requires BaseApplication.onCreate to have run, since the queue is built from that
            // instance.
            requestQueue = Volley.newRequestQueue(BaseApplication.getInstance());
        }
        return requestQueue;
    }

    public static void addRequest(Request<?> request, Object tag) {
        // A null tag leaves the request untagged, so cancelAll by tag will not reach it.
        if (tag != null) {
            request.setTag(tag);
        }
        getRequestQueue().add(request);
    }

    public static void cancelAll(Object tag) {
        getRequestQueue().cancelAll(tag);
    }
}
