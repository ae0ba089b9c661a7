/*
 * Uploads files one at a time, POSTing each file's bytes to the storage base URL plus dir, with
 * the file name as a query parameter. The first entry of each reply's pname array is collected,
 * and progress is published as a percentage after each file. The constructor picks the mode: an
 * image listener with a list of files and an UploadResponse, or a video listener with one file and
 * an UploadVideoResponse. Each callback checks imageListener to choose the branch, so exactly one
 * listener is set. Any failure stops the loop, drops the names already collected, and reports
 * through onError and then onFinish.
 */
package com.peldenia.http;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norrivia.app.ConfigApp;
import com.peldenia.http.entity.UploadResponse;
import com.peldenia.http.entity.UploadVideoResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 把文件逐个上传到文件存储（url_oss 下的目录），应答 {"pname":[名称]}
 */
public class FileUploadTask extends AsyncTask<Void, Integer, Object> {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String dir;
    private final List<File> files;
    private final ProgressImageListener imageListener;
    private final ProgressVideoListener videoListener;
    private String error;

    /**
     * listener must not be null: every callback takes the video branch whenever imageListener is
     * null.
     */
    FileUploadTask(String dir, List<File> files, ProgressImageListener listener) {
        this.dir = dir;
        this.files = files;
        this.imageListener = listener;
        this.videoListener = null;
    }

    /**
     * Wraps the single file in a one-element list so doInBackground can use the same loop for both
     * modes.
     */
    FileUploadTask(String dir, File file, ProgressVideoListener listener) {
        this.dir = dir;
        this.files = new ArrayList<>();
        this.files.add(file);
        this.imageListener = null;
        this.videoListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (imageListener != null) {
            imageListener.onPreExecute();
        } else {
            videoListener.onPreExecute();
        }
    }

    @Override
    protected Object doInBackground(Void... voids) {
        List<String> names = new ArrayList<>();
        try {
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                // dir is appended to the base URL with no separator added. If parse returns null,
                // the NullPointerException is caught below as a RuntimeException.
                HttpUrl url = HttpUrl.parse(ConfigApp.getInstance().getUrl_oss() + dir).newBuilder()
                        .addQueryParameter("name", file.getName()).build();
                Request request = new Request.Builder().url(url)
                        .post(RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
                try (Response response = CLIENT.newCall(request).execute()) {
                    // A non-2xx status ends the whole task with the status code in the message;
                    // names from earlier files are discarded.
                    if (!response.isSuccessful()) {
                        error = "上传失败：" + response.code();
                        return null;
                    }
                    // A missing pname or an empty array throws a RuntimeException, which the catch
                    // below handles like a network error.
                    JsonObject json = new Gson().fromJson(response.body().string(), JsonObject.class);
                    names.add(json.getAsJsonArray("pname").get(0).getAsString());
                }
                // Integer percentage; for 3 files it publishes 33, 66 and 100. With an empty list
                // nothing is published, and the image result has an empty pname.
                publishProgress((i + 1) * 100 / files.size());
            }
        } catch (IOException | RuntimeException e) {
            error = "上传失败：" + e.getMessage();
            return null;
        }
        if (videoListener != null) {
            UploadVideoResponse result = new UploadVideoResponse();
            // In video mode the list always holds one file, so index 0 is its name.
            result.vname = names.get(0);
            return result;
        }
        UploadResponse result = new UploadResponse();
        result.pname = names;
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (imageListener != null) {
            imageListener.onProgressUpdate(values[0]);
        } else {
            videoListener.onProgressUpdate(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (imageListener != null) {
            if (result == null) {
                imageListener.onError(error);
            } else {
                // The cast matches the mode, because doInBackground returns UploadVideoResponse
                // only when videoListener is set.
                imageListener.onSuccess((UploadResponse) result);
            }
            imageListener.onFinish();
        } else {
            if (result == null) {
                videoListener.onError(error);
            } else {
                videoListener.onSuccess((UploadVideoResponse) result);
            }
            videoListener.onFinish();
        }
    }

    /**
     * Image-mode callbacks; only onSuccess is required.
     */
    public abstract static class ProgressImageListener {
        public void onPreExecute() {
        }

        public void onProgressUpdate(Integer value) {
        }

        public abstract void onSuccess(UploadResponse response);

        public void onError(String errorMsg) {
        }

        public void onFinish() {
        }
    }

    /**
     * The same shape as the image listener; only onSuccess's type differs.
     */
    public abstract static class ProgressVideoListener {
        public void onPreExecute() {
        }

        public void onProgressUpdate(Integer value) {
        }

        public abstract void onSuccess(UploadVideoResponse response);

        public void onError(String errorMsg) {
        }

        public void onFinish() {
        }
    }
}
