/*
 * Two image helpers that share no state: one decodes a file downscaled by a power-of-two sample
 * size, and the other copies an image file into the public pictures folder and asks the media
 * scanner to index the copy.
 */
package com.peldenia.dt.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片的缩小解码和保存到相册
 */
public class BitmapHelper {

    /** Decodes the file at a power-of-two scale so that it is still at least reqWidth x reqHeight. */
    public static Bitmap compressBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass with inJustDecodeBounds fills only outWidth and outHeight, without
        // allocating pixels, so the size is known before the sample size is chosen.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while both halved sides still meet the request: a 4000x3000 file asked for
        // 1000x1000 stops at 2 and decodes 2000x1500, since 3000/4 = 750 is below 1000.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Copies the image into the pictures folder and tells the media scanner; false if it fails. */
    public static boolean saveImageToGallery(Context context, File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // The name comes from the current milliseconds, so each save writes a new file; the bytes
        // are copied unchanged, whatever the source format.
        File target = new File(dir, System.currentTimeMillis() + ".jpg");
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // The broadcast lets the gallery pick up the new file without a full rescan.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
        return true;
    }
}
