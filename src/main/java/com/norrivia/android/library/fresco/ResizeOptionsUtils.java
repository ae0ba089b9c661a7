/*
 * Builds Fresco ResizeOptions from pixels, dp or dimension resources. Every path ends in
 * createWithPX, which clamps each side to at least 1, so 0 or a negative size gives 1.
 */
package com.norrivia.android.library.fresco;

import android.content.Context;

import com.facebook.imagepipeline.common.ResizeOptions;

/**
 * 按 dp、px 或尺寸资源生成解码尺寸
 */
public class ResizeOptionsUtils {

    public static ResizeOptions createWithPX(int width, int height) {
        return new ResizeOptions(Math.max(1, width), Math.max(1, height));
    }

    public static ResizeOptions createWithDP(Context context, int widthDp, int heightDp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 11dp at density 1.5 is 16.5,
        // plus 0.5 gives 17.
        return createWithPX((int) (widthDp * density + 0.5f), (int) (heightDp * density + 0.5f));
    }

    public static ResizeOptions createWithDimenRes(Context context, int widthRes, int heightRes) {
        return createWithPX(context.getResources().getDimensionPixelSize(widthRes),
                context.getResources().getDimensionPixelSize(heightRes));
    }
}
