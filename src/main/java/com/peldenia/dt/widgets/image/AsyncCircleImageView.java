/*
 * Draws the AsyncImageView's image through a circular clip centered in the view, with a diameter
 * equal to the shorter side, so a non-square view shows a centered circle.
 */
package com.peldenia.dt.widgets.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.norrivia.view.widget.AsyncImageView;

/**
 * 圆形的异步加载图片（头像）
 */
public class AsyncCircleImageView extends AsyncImageView {

    private final Path clipPath = new Path();

    public AsyncCircleImageView(Context context) {
        super(context);
    }

    public AsyncCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw so size changes take effect; the Path object is reused rather than
        // allocated while drawing.
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore limit the clip to the parent's drawing.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
