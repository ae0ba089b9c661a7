package com.zxy.jsbridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that a page may call through the bridge: public, with the parameters
 * (WebView view, JSONObject params, JsCallback callback). It is called by its name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LeleyJsBridge {
}
