/*
 * Renders text as a Code 128 bitmap. ZXing first produces a bit matrix, and each module is then
 * copied into a black or white pixel.
 */
package com.peldenia.dt.new_virus.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

/** The patient number as a Code 128 barcode image. */
public class Barcode {
    public static Bitmap createBarcode(String content) {
        try {
            // The width and height are only hints: the matrix can come back wider if the code
            // needs more room, which is why the bitmap takes the matrix's own size.
            BitMatrix matrix = new Code128Writer().encode(content, BarcodeFormat.CODE_128, 600, 160);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            // Callers get null when the encoder rejects the content, for example characters that
            // Code 128 cannot hold.
            return null;
        }
    }
}
