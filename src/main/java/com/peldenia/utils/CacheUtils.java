/*
 * Measures and empties three places: the internal cache directory, the external cache directory,
 * and an optional extra folder.
 */
package com.peldenia.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存：内部缓存、外部缓存和给定目录的大小与清除
 */
public class CacheUtils {

    public static String getAllCacheSize(Context context, String folder) {
        long size = 0;
        for (File dir : dirs(context, folder)) {
            size += sizeOf(dir);
        }
        // Example: 1572864 bytes gives 1.5MB. Locale.US keeps the decimal point as '.'.
        return String.format(Locale.US, "%.1fMB", size / 1024f / 1024f);
    }

    public static void cleanApplicationData(Context context, String folder) {
        for (File dir : dirs(context, folder)) {
            deleteContents(dir);
        }
    }

    private static File[] dirs(Context context, String folder) {
        // Entries can be null (no external cache, or folder is null); sizeOf and deleteContents
        // both treat null as empty.
        return new File[]{context.getCacheDir(), context.getExternalCacheDir(), folder == null ? null : new File(folder)};
    }

    /**
     * Recursive sum of file lengths; listFiles returns null for unreadable directories, which then
     * count as 0.
     */
    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Empties dir but keeps it. Children are cleared depth-first, so each subdirectory is empty
     * before its own delete.
     */
    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            // The delete result is ignored; files that can't be removed are simply left in place.
            child.delete();
        }
    }
}
