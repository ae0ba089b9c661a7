/*
 * Turns text into a barcode or QR bitmap: ZXing's MultiFormatWriter gives a bit matrix of the
 * requested size, each set bit is painted in the foreground colour and each clear bit in the
 * background, and an optional logo is drawn centred on top.
 */
package com.peldenia.dt.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

/**
 * 生成二维码/条码图片
 */
public class EncodeUtils {

    /**
     * Encodes the contents into a width x height bitmap; null colours mean black on white, a logo
     * is drawn in the middle when given.
     */
    public static Bitmap encode(String contents, BarcodeFormat format, Map<EncodeHintType, ?> hints, int width, int height,
                                Bitmap logo, Integer foreground, Integer background) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height, hints);
        int on = foreground == null ? Color.BLACK : foreground;
        int off = background == null ? Color.WHITE : background;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row, so (x, y) lands at y * width + x, matching
                // setPixels with a stride of width.
                pixels[y * width + x] = matrix.get(x, y) ? on : off;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // Centring offsets: a 400-pixel code with an 80-pixel logo places the logo at 160,
            // covering the modules under it.
            new Canvas(bitmap).drawBitmap(logo, (width - logo.getWidth()) / 2f, (height - logo.getHeight()) / 2f, null);
        }
        return bitmap;
    }
}
