/*
 * Builds File objects in subdirectories of the internal cache directory, creating the subdirectory
 * on every call but never the file. Default names use the current millisecond, so two calls in the
 * same millisecond return the same path.
 */
package com.peldenia.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存目录下的文件
 */
public class StorageUtil {

    private static File dir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        // The mkdirs result is ignored; it is false when the directory already exists.
        dir.mkdirs();
        return dir;
    }

    public static File getOwnCacheFile(Context context, String fileName) {
        return new File(dir(context, "cache"), fileName);
    }

    public static File getSoundFile(Context context) {
        return getSoundFile(context, "voice_" + System.currentTimeMillis());
    }

    public static File getSoundFile(Context context, String name) {
        return new File(dir(context, "sound"), name + ".amr");
    }

    public static File getTempCameraPicFile(Context context) {
        return getTempCameraPicFile(context, "camera_" + System.currentTimeMillis());
    }

    public static File getTempCameraPicFile(Context context, String name) {
        return new File(dir(context, "camera"), name + ".jpg");
    }

    public static File getTempFile(Context context) {
        return new File(dir(context, "temp"), "temp_" + System.currentTimeMillis());
    }

    public static File getVideoFile(Context context) {
        return getVideoFile(context, "video_" + System.currentTimeMillis());
    }

    public static File getVideoFile(Context context, String name) {
        return new File(dir(context, "video"), name + ".mp4");
    }
}
