/*
 * Builds a full-window overlay that darkens everything except a rounded rectangle over a target
 * view, with an optional guide view placed at the target's lower-left corner. The Builder sets up
 * a single GuideView instance. showOnce checks and writes a per-target SharedPreferences flag,
 * attaches the overlay to the activity's decor view, and computes the hole from the target's
 * window position. onDraw then clips that hole out of the fill.
 */
package com.peldenia.dt.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 首次使用的引导层：遮罩全屏，只露出目标控件，并在其下方显示引导图；点按后关闭。
 * 每个目标控件（按其 id）只引导一次，记在 SharedPreferences 中。
 */
public class GuideView extends FrameLayout {
    /**
     * Name of the SharedPreferences file that holds all "already shown" flags.
     */
    private static final String PREFS = "guide_view";

    public enum Direction {BOTTOM}

    public enum MyShape {RECTANGULAR}

    public interface OnClickCallback {
        void onClickedGuideView(boolean isClickTarget);
    }

    private View targetView;
    private View customGuideView;
    private int radius;
    private int bgColor;
    private OnClickCallback onClickCallback;
    private final RectF hole = new RectF();

    private GuideView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; without this call the mask would never be painted.
        setWillNotDraw(false);
    }

    public static boolean hasShown(Context context, View target) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key(target), false);
    }

    private static String key(View target) {
        // The key depends only on the view id, so views that share an id, including views with no
        // id, share one flag.
        return "shown_" + target.getId();
    }

    /**
     * 目标未引导过时显示，并记为已引导
     */
    public void showOnce() {
        if (hasShown(getContext(), targetView)) {
            return;
        }
        // The flag is written before the overlay is added, so the guide counts as shown even if it
        // is never tapped.
        getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key(targetView), true).apply();
        // The context must be an Activity, because the overlay is attached to its window's decor
        // view.
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int[] target = new int[2];
        // Window coordinates match the overlay's own coordinates, because the overlay fills the
        // decor view.
        targetView.getLocationInWindow(target);
        // The target's position and size are read at this moment, so the target must already be
        // laid out.
        hole.set(target[0], target[1], target[0] + targetView.getWidth(), target[1] + targetView.getHeight());
        if (customGuideView != null) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Places the guide view's top-left corner at the target's bottom-left corner.
            params.leftMargin = (int) hole.left;
            params.topMargin = (int) hole.bottom;
            addView(customGuideView, params);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a callback is set, it receives false and closing is left to it; otherwise a
                // tap anywhere closes the overlay.
                if (onClickCallback != null) {
                    onClickCallback.onClickedGuideView(false);
                } else {
                    hide();
                }
            }
        });
    }

    public void hide() {
        // Does nothing when the overlay is not attached.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        // EVEN_ODD makes the area covered by both the full rectangle and the hole count as
        // outside, so the clip keeps everything except the hole.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addRoundRect(hole, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        // Fills only the clipped area, leaving the target visible through the hole.
        canvas.drawColor(bgColor);
        canvas.restore();
    }

    public static class Builder {
        private final GuideView guideView;

        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View target) {
            guideView.targetView = target;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            guideView.customGuideView = view;
            return this;
        }

        /**
         * 引导图放在目标下方（唯一的方向）
         */
        public Builder setDirction(Direction direction) {
            return this;
        }

        public Builder setRadius(int radius) {
            guideView.radius = radius;
            return this;
        }

        /**
         * 引导图按自身大小显示（唯一的方式）
         */
        public Builder setAutoSize(boolean autoSize) {
            return this;
        }

        /**
         * 露出部分为（圆角）矩形（唯一的形状）
         */
        public Builder setShape(MyShape shape) {
            return this;
        }

        public Builder setBgColor(int color) {
            guideView.bgColor = color;
            return this;
        }

        public Builder setOnclickListener(OnClickCallback callback) {
            guideView.onClickCallback = callback;
            return this;
        }

        /**
         * Returns the same instance on every call, so building twice gives one shared overlay.
         */
        public GuideView build() {
            return guideView;
        }
    }
}
