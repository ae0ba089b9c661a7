/*
 * Turns a list of image strings into a list of storage names. Local paths are uploaded together in
 * one request, every other entry is kept as given, and the results keep the original order. Work
 * starts on subscribe and runs again for each subscription. It emits one list and then completes,
 * or emits an error carrying the upload's message.
 */
package com.norrivia.app.http;

import com.peldenia.http.FileUploadTask;
import com.peldenia.http.HttpRequest;
import com.peldenia.http.entity.UploadResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * 上传病情图片：本地文件逐个上传到文件存储，已在存储里的（名称或网络地址）原样保留，按原顺序发出地址列表
 */
public class RxUploadTask {

    public static Observable<List<String>> uploadGuideImgPaths(final List<String> paths) {
        return Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(final Subscriber<? super List<String>> subscriber) {
                final List<File> files = new ArrayList<>();
                for (String path : paths) {
                    if (isLocal(path)) {
                        files.add(new File(path.startsWith("file://") ? path.substring(7) : path));
                    }
                }
                // With nothing local, a copy of the input is emitted at once without a request; an
                // empty input emits an empty list.
                if (files.isEmpty()) {
                    subscriber.onNext(new ArrayList<>(paths));
                    subscriber.onCompleted();
                    return;
                }
                HttpRequest.uploadMedicalImg(files, new FileUploadTask.ProgressImageListener() {
                    @Override
                    public void onSuccess(UploadResponse response) {
                        List<String> urls = new ArrayList<>();
                        int uploaded = 0;
                        for (String path : paths) {
                            urls.add(!isLocal(path) ? path : response.pname.get(uploaded++));
                        }
                        subscriber.onNext(urls);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        subscriber.onError(new RuntimeException(errorMsg));
                    }
                });
            }
        });
    }

    /**
     * The same test drives both the file filter and the result merge, so both loops pick the same
     * entries.
     */
    private static boolean isLocal(String path) {
        return path.startsWith("/") || path.startsWith("file://");
    }
}
