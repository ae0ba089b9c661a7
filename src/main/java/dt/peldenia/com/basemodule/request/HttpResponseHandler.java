/*
 * Callback bundle for a request. Callers subclass it and pass its two listeners into a request. On
 * success the response code is extracted and onSuccess(code, response) runs; on failure onFailure
 * runs. Either way onFinish follows, and onStart is left for the sender to call.
 */
package dt.peldenia.com.basemodule.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import dt.peldenia.com.basemodule.pramas.ResponseParams;

/**
 * 请求回调：开始、成功（带应答码）、失败、结束
 */
public class HttpResponseHandler<T> {

    public final Response.Listener<T> listener = new Response.Listener<T>() {
        @Override
        public void onResponse(T response) {
            // The code is null when the response is not a ResponseParams.
            String code = response instanceof ResponseParams ? ((ResponseParams<?>) response).getCode() : null;
            // The default two-argument onSuccess forwards to the one-argument form, so overriding
            // either one works.
            onSuccess(code, response);
            onFinish();
        }
    };

    public final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // onFinish follows both success and failure, making it a single place for cleanup.
            onFailure(error);
            onFinish();
        }
    };

    public void onStart() {
    }

    public void onSuccess(String code, T response) {
        onSuccess(response);
    }

    public void onSuccess(T response) {
    }

    public void onFailure(VolleyError error) {
    }

    public void onFinish() {
    }
}
