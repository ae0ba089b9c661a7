/*
 * Chooses a BitmapFactory inSampleSize by doubling from 1 until both sides divided by it fit
 * maxSide; for example, 3000x2000 with 1000 gives 4.
 */
package com.peldenia.compress;

/**
 * 解码时的最大边长：原图按 2 的幂缩小，直到两边都不超过它
 */
public class SampleSize {
    final int maxSide;

    public SampleSize(int maxSide) {
        this.maxSide = maxSide;
    }

    int of(int width, int height) {
        int sample = 1;
        while (width / sample > maxSide || height / sample > maxSide) {
            sample *= 2;
        }
        return sample;
    }
}
