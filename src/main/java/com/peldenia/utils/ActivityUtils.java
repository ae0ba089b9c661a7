/*
 * Launches the system camera for a photo and a video-recording screen for a clip; the results come
 * back to the activity's onActivityResult under the given requestCode.
 */
package com.peldenia.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.jmolsmobile.VideoCaptureActivity;

import java.io.File;

/**
 * 打开系统页面（拍照等）
 */
public class ActivityUtils {

    /**
     * 打开相机拍照，照片写到返回的路径，结果以 requestCode 回到 activity
     */
    public static String startTakePicActivity(Activity activity, int requestCode) {
        // A fresh, timestamp-named file under the cache's camera directory; the camera app writes
        // the photo into it.
        File file = StorageUtil.getTempCameraPicFile(activity);
        // The authority must match a FileProvider declared as the package name plus .fileprovider,
        // and the file must lie under its configured paths, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // The path is still returned, but no photo will be written to it.
            Toast.makeText(activity, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
        // The caller must keep this path: the photo's location is known only from here, not from
        // the result intent.
        return file.getAbsolutePath();
    }

    /**
     * 录像，最长 maxSeconds 秒，写到 path；结果以 requestCode 回到 activity，路径在 "com.jmolsmobile.extraoutputfilename"
     */
    public static void startVideoCaptureActivity(Activity activity, int maxSeconds, String path, int requestCode) {
        // path and maxSeconds are passed through as extras that VideoCaptureActivity reads.
        Intent intent = new Intent(activity, VideoCaptureActivity.class)
                .putExtra(VideoCaptureActivity.EXTRA_OUTPUT_FILENAME, path)
                .putExtra(VideoCaptureActivity.EXTRA_MAX_SECONDS, maxSeconds);
        activity.startActivityForResult(intent, requestCode);
    }
}
