/*
 * Returns a factor of at most 1 that fits the long side to width and the short side to height;
 * 2000x1000 with (1280, 720) gives 0.64.
 */
package com.peldenia.compress;

/**
 * 缩放到长边不超过 width、短边不超过 height，保持比例
 */
public class Scale {
    final int width;
    final int height;

    public Scale(int width, int height) {
        this.width = width;
        this.height = height;
    }

    float of(int w, int h) {
        int longSide = Math.max(w, h);
        int shortSide = Math.min(w, h);
        return Math.min(1f, Math.min((float) width / longSide, (float) height / shortSide));
    }
}
