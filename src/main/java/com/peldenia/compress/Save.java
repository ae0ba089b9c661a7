/*
 * Encodes a bitmap to JPEG in memory, lowering quality from 90 in steps of 10 until the bytes fit
 * maxBytes or quality reaches 10, then writes the last encoding to a new file under the cache's
 * compress folder.
 */
package com.peldenia.compress;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 存为 JPEG，逐步降低质量直到不超过 maxBytes，文件放在应用缓存目录
 */
public class Save {
    private final File dir;
    private final int maxBytes;

    public Save(Context context, int maxBytes) {
        this.dir = new File(context.getCacheDir(), "compress");
        this.maxBytes = maxBytes;
    }

    String save(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // There are at most nine encodings; if even quality 10 is over maxBytes, that larger
        // output is still written.
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + out.size() + ".jpg");
        FileOutputStream stream = new FileOutputStream(file);
        try {
            out.writeTo(stream);
        } finally {
            stream.close();
        }
        return file.getAbsolutePath();
    }
}
