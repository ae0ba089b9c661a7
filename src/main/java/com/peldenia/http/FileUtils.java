/*
 * Saves a remote image to a local path on a fire-and-forget background thread.
 */
package com.peldenia.http;

import java.io.File;

import dt.peldenia.com.basemodule.util.LogDebug;

/**
 * 图片下载
 */
public class FileUtils {

    /** 在后台把 url 的图片保存到 path */
    public static void downLoadImage(final String path, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The boolean result is ignored, so a non-2xx response saves nothing and logs
                    // nothing. fullUrl lets url be either a full address or a stored name.
                    FileDownTask.download(HttpRequest.fullUrl(url), new File(path));
                } catch (Exception e) {
                    LogDebug.e("downLoadImage " + url + ": " + e);
                }
            }
        }).start();
    }
}
