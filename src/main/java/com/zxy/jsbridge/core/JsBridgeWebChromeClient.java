package com.zxy.jsbridge.core;

import android.content.Context;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zxy.jsbridge.LeleyBridge;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Carries the page's bridge calls to the host: the page calls
 * prompt("leleybridge:", JSON.stringify({method: name, params: {...}, id: callbackId})), and the
 * registered method of that name (see {@link LeleyBridge}) runs on the context this client was made
 * with; it answers through its {@link JsCallback}. Other prompts are left to the WebView.
 */
public class JsBridgeWebChromeClient extends WebChromeClient {
    public static final String PROMPT = "leleybridge:";
    private final Context context;

    public JsBridgeWebChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (!PROMPT.equals(message)) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        try {
            JSONObject call = new JSONObject(defaultValue);
            Method method = LeleyBridge.getInstance().method(call.getString("method"));
            if (method != null && method.getDeclaringClass().isInstance(context)) {
                JSONObject params = call.optJSONObject("params");
                method.invoke(context, view, params == null ? new JSONObject() : params, new JsCallback(view, call.optString("id")));
            }
            result.confirm();
        } catch (Exception e) {
            result.cancel();
        }
        return true;
    }

    /** Android 4.1's file chooser. */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    }
}
