/*
 * Turns a Volley error into a user-facing message by checking its type in a fixed order, with a
 * generic message for everything else.
 */
package dt.peldenia.com.basemodule.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * 请求错误的提示文字
 */
public class VolleyErrorHelper {

    public static String getMessage(VolleyError error, Context context) {
        // Timeout is checked first. NoConnectionError is itself a kind of NetworkError, so both
        // share the network message.
        if (error instanceof TimeoutError) {
            return "网络请求超时，请稍后再试";
        } else if (error instanceof NoConnectionError || error instanceof NetworkError) {
            return "网络异常，请检查网络连接";
        } else if (error instanceof AuthFailureError) {
            return "登录已失效，请重新登录";
        } else if (error instanceof ServerError) {
            return "服务器异常，请稍后再试";
        }
        // Any other error type, including a null error, gets the generic message.
        return "请求失败，请稍后再试";
    }
}
