package com.peldenia.dt.utils;

import android.os.Environment;

import com.peldenia.dt.commons.Constants;

import java.io.File;

/**
 * 应用在外部存储上的目录
 */
public class CheckFolderUtil {

    /** The app's cache folder on external storage (Constants.APP_CACHE_CATALOG), or null when no storage is mounted. */
    public static String getSDPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Constants.APP_CACHE_CATALOG;
    }
}
