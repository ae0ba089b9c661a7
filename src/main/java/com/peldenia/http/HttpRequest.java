/*
 * Starts upload and download AsyncTasks, pairing each kind of upload with its storage directory
 * name; execute has to be called on the main thread.
 */
package com.peldenia.http;

import android.content.Context;

import com.norrivia.app.ConfigApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件上传与下载
 */
public class HttpRequest {

    public static void uploadAvatar(File file, FileUploadTask.ProgressImageListener listener) {
        // singletonList is immutable, but the overload below copies it into a new ArrayList.
        uploadAvatar(Collections.singletonList(file), listener);
    }

    public static void uploadAvatar(List<File> files, FileUploadTask.ProgressImageListener listener) {
        // The list is copied so that later changes to the caller's list don't reach the running
        // task.
        new FileUploadTask("avatar", new ArrayList<>(files), listener).execute();
    }

    public static void uploadCertificate(File file, FileUploadTask.ProgressImageListener listener) {
        // Passed without a copy; the task only reads its list.
        new FileUploadTask("certificate", Collections.singletonList(file), listener).execute();
    }

    public static void uploadMedicalImg(List<File> files, FileUploadTask.ProgressImageListener listener) {
        new FileUploadTask("medical", new ArrayList<>(files), listener).execute();
    }

    public static void uploadFollowupVideo(File file, FileUploadTask.ProgressVideoListener listener) {
        // Uses the single-file constructor, so the listener receives an UploadVideoResponse.
        new FileUploadTask("video", file, listener).execute();
    }

    /** 聊天的图片、语音、视频（及视频封面） */
    public static void uploadIMFiles(List<File> files, FileUploadTask.ProgressImageListener listener) {
        new FileUploadTask("im", new ArrayList<>(files), listener).execute();
    }

    /** 下载文件存储中的私有文件；url 可以是完整地址或存储中的名称 */
    public static void downPrivate(Context context, String url, File target, FileDownTask.ProgressListener listener) {
        new FileDownTask(fullUrl(url), target, listener).execute();
    }

    static String fullUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://") ? url : ConfigApp.getInstance().getUrl_oss() + url;
    }
}
