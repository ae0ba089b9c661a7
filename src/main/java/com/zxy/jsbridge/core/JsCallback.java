/*
 * Sends a bridge call's answer back to the page by loading a javascript: URL on the WebView the
 * call came from.
 */
package com.zxy.jsbridge.core;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's callback of one bridge call: answering runs
 * window.LeleyBridge.onCallback(id, {"success":..., "data":..., "msg":...}) in the page.
 */
public class JsCallback {
    private final WebView webView;
    private final String id;

    public JsCallback(WebView webView, String id) {
        this.webView = webView;
        this.id = id;
    }

    public static void invokeJsCallback(JsCallback callback, boolean success, JSONObject data, String msg) {
        if (callback == null) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("success", success);
            // org.json drops a key whose value is null, so a null data or msg is simply absent.
            result.put("data", data);
            result.put("msg", msg);
        } catch (JSONException e) {
            return;
        }
        // JSONObject.quote turns the id into a JavaScript string literal; the window.LeleyBridge
        // check skips the call when the page lacks that object.
        callback.webView.loadUrl("javascript:window.LeleyBridge&&LeleyBridge.onCallback(" + JSONObject.quote(callback.id) + "," + result + ")");
    }
}
