/*
 * Compresses image files off the main thread in three stages. SampleSize picks a power-of-two
 * decode factor from the bounds, Scale shrinks the decoded bitmap further if needed, and Save
 * writes a size-capped JPEG and returns its path. Progress is reported once per input path, so the
 * count reaches paths.length even when files are skipped and the result list is shorter.
 */
package com.peldenia.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 压缩图片：参数为原图路径，结果为压缩后的文件路径；每压完一张报告已完成的张数。
 * 无法解码的图片跳过。
 */
public class CompressTask extends AsyncTask<String, Integer, List<String>> {
    private final SampleSize sampleSize;
    private final Scale scale;
    private final Save save;

    public CompressTask(SampleSize sampleSize, Scale scale, Save save) {
        this.sampleSize = sampleSize;
        this.scale = scale;
        this.save = save;
    }

    @Override
    protected List<String> doInBackground(String... paths) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < paths.length; i++) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(paths[i], options);
            // The first decode reads only the bounds; for example, 4000x3000 with maxSide 1000
            // gives sample 4, so the real decode yields about 1000x750.
            options.inSampleSize = sampleSize.of(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(paths[i], options);
            if (bitmap != null) {
                float factor = scale.of(bitmap.getWidth(), bitmap.getHeight());
                if (factor < 1f) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * factor),
                            Math.round(bitmap.getHeight() * factor), true);
                }
                try {
                    result.add(save.save(bitmap));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            publishProgress(i + 1);
        }
        return result;
    }
}
