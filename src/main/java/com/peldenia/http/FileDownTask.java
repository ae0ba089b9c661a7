/*
 * Downloads one URL into a local file with OkHttp, either synchronously through the static
 * download method or as an AsyncTask whose callbacks forward to a ProgressListener on the main
 * thread. download streams the body to the target and deletes the file unless the byte count
 * matches the declared length. doInBackground turns a false result or an IOException into a null
 * result and a message in error, which onPostExecute passes to onError. onFinish follows both
 * onSuccess and onError, and progress is published only once, as 100, after a successful download.
 */
package com.peldenia.http;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 从文件存储下载一个文件到本地
 */
public class FileDownTask extends AsyncTask<Void, Integer, File> {
    /**
     * Shared by every download, so all tasks use one OkHttp connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String url;
    private final File target;
    private final ProgressListener listener;
    /**
     * Written by doInBackground on failure and read by onPostExecute when the result is null.
     */
    private String error;

    /**
     * Package-private; HttpRequest.downPrivate builds it with a URL that fullUrl has already
     * expanded.
     */
    FileDownTask(String url, File target, ProgressListener listener) {
        this.url = url;
        this.target = target;
        this.listener = listener;
    }

    /** 在当前线程下载，成功返回 true */
    static boolean download(String url, File target) throws IOException {
        // Blocking call, so it must run off the main thread. try-with-resources closes the
        // response on every exit, and a non-2xx status returns false before the target is touched.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                // The mkdirs result is ignored; if the directory can't be made, FileOutputStream
                // throws an IOException below.
                parent.mkdirs();
            }
            // contentLength is -1 when the server sends no length, and then any byte count counts
            // as complete.
            long total = response.body().contentLength();
            boolean complete = false;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                }
                // Example: total 10000, and the stream ends after 8192 bytes, so complete is
                // false, the finally deletes the partial file, and the method returns false. If
                // read throws, complete also stays false.
                complete = total < 0 || done == total;
                return complete;
            } finally {
                if (!complete) {
                    target.delete();
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        listener.onPreExecute();
    }

    @Override
    protected File doInBackground(Void... voids) {
        try {
            // A false return and an IOException both end in a null result; only the error text
            // differs.
            if (download(url, target)) {
                publishProgress(100);
                return target;
            }
            error = "下载失败";
        } catch (IOException e) {
            error = "下载失败：" + e.getMessage();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            listener.onError(error);
        } else {
            listener.onSuccess(file);
        }
        listener.onFinish();
    }

    /**
     * Only onSuccess has to be overridden; the other callbacks default to doing nothing.
     */
    public abstract static class ProgressListener {
        public void onPreExecute() {
        }

        public void onProgressUpdate(Integer progress) {
        }

        public abstract void onSuccess(File file);

        public void onError(String errorMsg) {
        }

        public void onFinish() {
        }
    }
}
