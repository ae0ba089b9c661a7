/*
 * Builds a rounded rectangle background in code, turning the dp corner radius and stroke width
 * into pixels with the screen density.
 */
package com.norrivia.base.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

/**
 * 代码里画的圆角描边背景
 */
public class DrawableUtils {

    /** 圆角 radiusDp、描边 strokeDp 的矩形 */
    public static GradientDrawable getShape(Context context, int radiusDp, float strokeDp, int strokeColor, int fillColor) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radiusDp * density);
        // The stroke is at least 1 px, so a strokeDp of 0.3 at density 2 (0.6 px) still draws a 1
        // px line.
        drawable.setStroke((int) Math.max(1, strokeDp * density), strokeColor);
        drawable.setColor(fillColor);
        return drawable;
    }
}
