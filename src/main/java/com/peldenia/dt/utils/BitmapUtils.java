/*
 * Reads an image's size first, then decodes it downscaled by a power-of-two sample size;
 * getBitmapByPath expects options already filled by getOptions and changes them in place.
 */
package com.peldenia.dt.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按目标尺寸缩小读入本地图片
 */
public class BitmapUtils {

    /**
     * 只读图片的尺寸
     */
    public static BitmapFactory.Options getOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    public static Bitmap getBitmapByPath(String path, BitmapFactory.Options options, int width, int height) {
        int sampleSize = 1;
        // Keeps doubling while either halved side still meets its target: 4000x3000 asked for
        // 1000x1000 goes 1, 2, 4 and decodes 1000x750.
        while (options.outWidth / (sampleSize * 2) >= width || options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
