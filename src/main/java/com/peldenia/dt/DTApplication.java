/*
 * Application subclass that, on start, installs a crash handler, prepares Fresco and registers the
 * live-module delegate. It also exposes the shared request queue, holds the current user token and
 * can close all open activities.
 */
package com.peldenia.dt;

import com.android.volley.RequestQueue;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.norrivia.live.app.LiveDelegate;
import com.peldenia.dt.commons.UEHandler;

import dt.peldenia.com.basemodule.base.ActivityStackManager;
import dt.peldenia.com.basemodule.base.BaseApplication;
import dt.peldenia.com.basemodule.entity.UserToken;
import dt.peldenia.com.basemodule.request.RequestQueueManager;

/**
 * 应用：崩溃日志、图片库初始化、请求队列、当前登录凭证；IM 库由 SessionProvider 随应用启动
 */
public class DTApplication extends BaseApplication {
    private UserToken userToken;

    /**
     * Casts the base-class singleton, so it only works when the running Application is this class.
     */
    public static DTApplication getInstance() {
        return (DTApplication) BaseApplication.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed before the Fresco setup, so exceptions thrown during the rest of startup also
        // reach UEHandler.
        Thread.setDefaultUncaughtExceptionHandler(new UEHandler(this));
        if (getApplicationInfo().nativeLibraryDir == null) {
            // Fresco's SoLoader reads the native library folder, which a host without one (Robolectric) leaves unset
            getApplicationInfo().nativeLibraryDir = getDir("lib", MODE_PRIVATE).getPath();
        }
        // Must follow the nativeLibraryDir fallback above, which it reads.
        Fresco.initialize(this);
        LiveDelegate.setDelegate(new DTLiveDelegate());
    }

    public RequestQueue getRequestQueue() {
        return RequestQueueManager.getRequestQueue();
    }

    public void setUserToken(UserToken userToken) {
        this.userToken = userToken;
    }

    /** 被踢下线的提示页已关闭（提示页每次被踢时由 IM 库打开，这里无需再记状态） */
    public static void setDestroyKickOffDialog() {
    }

    /** 关闭所有页面 */
    public void release() {
        ActivityStackManager.getInstance().exitActivity();
    }
}
