/*
 * Runs the GET on the client set through OkHttpUtils. A status outside 200–299 or a failed save
 * becomes onError; the saved file goes to onResponse. Both arrive on the main thread.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/** Stand-in for okhttputils' request call: runs the GET on OkHttp, answers on the main thread. */
public class RequestCall {
    private final String url;

    public RequestCall(String url) {
        this.url = url;
    }

    public void execute(final FileCallBack callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        OkHttpUtils.getClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The id passed to the callbacks is always 0, because this GetBuilder has
                        // no id().
                        callback.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final java.io.File file = callback.saveFile(response.body(), main);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(file, 0);
                        }
                    });
                } catch (final IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
