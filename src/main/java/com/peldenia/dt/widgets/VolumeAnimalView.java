/*
 * Draws a fixed-size, four-bar white level meter whose bars rise and fall in steps. Each Item
 * holds its bar's height range and a step index that bounces between 0 and drawTimePerCycle; a
 * daemon AnimalThread advances every item each 150 ms, writes its rectangle and requests a redraw,
 * while onDraw only paints the rectangles. The thread runs only while setPlayable(true) has been
 * called, the view is attached and its window is visible; every change to those three flags goes
 * through updateAnimalState, which starts or stops the thread.
 */
package com.peldenia.dt.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class VolumeAnimalView extends View {

    /**
     * Sizes below are in dp and converted to whole pixels once in init; the interval is in
     * milliseconds.
     */
    private static final float ITEM_WIDTH = 1.375f;// 音频的宽度dp
    private static final float ITEM_SPACE = 2.5f;// 音频间的间距dp
    private static final float VIEW_HEIGHT = 13;// 音频的高度dp
    private static final long ANIMAL_INTERVAL = 150;// 音频刷新的频率
    /**
     * Steps from a bar's minimum height to its maximum, so a full up-and-down cycle takes 10
     * ticks, or 1.5 s.
     */
    private static final int DRAW_TIME_PER_CYCLE = 5;// 音频波动一次屏幕触发的次数

    private Paint paint;
    private int itemWidth;
    private int itemSpace;
    private int viewHeight;
    private int viewWidth;

    private List<Item> list;
    private boolean playable;
    private boolean attachToWindow;
    private boolean windowVisibility;
    private AnimalThread animalThread;

    public void setPlayable(boolean playable) {
        this.playable = playable;

        updateAnimalState();
    }

    public VolumeAnimalView(Context context) {
        super(context);

        init();
    }

    public VolumeAnimalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public VolumeAnimalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        list = new ArrayList<>();

        // Bar 1 with a 5-step cycle: each step is (0.3 - 0.1) / 5 = 0.04, so start rate 0.2 gives
        // drawIndex (0.2 - 0.1) / 0.04 = 2.5, truncated to 2.
        list.add(Item.newBuilder().setMinRate(0.1f).setMaxRate(0.3f).setStartRate(0.2f).setDirect(Item.DIRECT_UP).setDrawTimePerCycle(DRAW_TIME_PER_CYCLE).build());
        list.add(Item.newBuilder().setMinRate(0.4f).setMaxRate(0.6f).setStartRate(0.4f).setDirect(Item.DIRECT_DOWN).setDrawTimePerCycle(DRAW_TIME_PER_CYCLE).build());
        list.add(Item.newBuilder().setMinRate(0.5f).setMaxRate(1f).setStartRate(0.7f).setDirect(Item.DIRECT_UP).setDrawTimePerCycle(DRAW_TIME_PER_CYCLE).build());
        list.add(Item.newBuilder().setMinRate(0.3f).setMaxRate(0.7f).setStartRate(0.4f).setDirect(Item.DIRECT_DOWN).setDrawTimePerCycle(DRAW_TIME_PER_CYCLE).build());

        int maxLength = list.size();

        itemSpace = (int) dp2px(ITEM_SPACE);
        itemWidth = (int) dp2px(ITEM_WIDTH);

        // n bars need n - 1 gaps; at density 2, width = 4 * 2 + 3 * 5 = 23 px (2.75 truncated to
        // 2) and height = 26 px.
        viewWidth = itemWidth * maxLength + (maxLength == 0 ? 0 : (maxLength - 1)) * itemSpace;
        viewHeight = (int) dp2px(VIEW_HEIGHT);
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always asks for the size computed in init.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rects start empty, so nothing is painted until the animation thread has run at least one
        // tick.
        for (Item item : list) {
            canvas.drawRect(item.rect, paint);
        }
    }

    private void updateRect(Item item, int i) {
        // Bars sit side by side from x = 0, bottom-aligned to the view, with their top raised by
        // the item's current height.
        item.rect.left = (itemWidth + itemSpace) * i;
        item.rect.right = item.rect.left + itemWidth;
        item.rect.bottom = viewHeight;
        item.rect.top = item.rect.bottom - item.getHeight(viewHeight);
    }

    private void updateAnimalState() {
        if (isNeedPlay()) {
            // A thread whose run flag was cleared may still be finishing its sleep, so a fresh one
            // is started instead of reusing it.
            if (animalThread == null || !animalThread.run) {
                animalThread = new AnimalThread();
                animalThread.setDaemon(true);
                animalThread.start();
            }
        } else {
            if (animalThread != null) {
                // Stopping is cooperative: the old thread leaves its loop at the next check, at
                // most one interval later.
                animalThread.run = false;
            }
            animalThread = null;
        }
    }

    private boolean isNeedPlay() {
        return playable && attachToWindow && windowVisibility;
    }

    private class AnimalThread extends Thread {
        volatile boolean run = true;

        @Override
        public void run() {

            // isNeedPlay is checked on each pass too, so the loop ends when any of the three flags
            // drops, even before run is cleared.
            while (isNeedPlay() && run) {

                for (int i = 0; i < list.size(); ++i) {
                    Item item = list.get(i);
                    item.next();
                    updateRect(item, i);
                    // postInvalidate is used because this runs off the UI thread; it queues a
                    // redraw on the UI thread.
                    postInvalidate();
                }

                try {
                    Thread.sleep(ANIMAL_INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        attachToWindow = true;
        updateAnimalState();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        windowVisibility = visibility == VISIBLE;
        updateAnimalState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        attachToWindow = false;
        updateAnimalState();
    }

    static class Item {
        float maxRate;
        float minRate;
        Rect rect;
        int drawTimePerCycle;
        int drawIndex;
        int direct;

        /**
         * Clamps every argument into a usable range: rates into [0, 1], max raised to min, an
         * out-of-range start moved to the midpoint, the cycle to at least 1 and an unknown
         * direction to DIRECT_DOWN.
         */
        private Item(float maxRate, float minRate, float startRate, int drawTimePerCycle, int direct) {
            if (maxRate > 1) {
                maxRate = 1;
            }
            if (maxRate < 0) {
                maxRate = 0;
            }
            if (minRate > 1) {
                minRate = 1;
            }
            if (minRate < 0) {
                minRate = 0;
            }
            if (maxRate < minRate) {
                maxRate = minRate;
            }
            if (startRate < minRate || startRate > maxRate) {
                startRate = minRate + (maxRate - minRate) / 2;
            }
            if (drawTimePerCycle < 1) {
                drawTimePerCycle = 1;
            }

            if (direct != DIRECT_UP && direct != DIRECT_DOWN) {
                direct = DIRECT_DOWN;
            }

            this.maxRate = maxRate;
            this.minRate = minRate;
            this.drawTimePerCycle = drawTimePerCycle;
            this.direct = direct;

            rect = new Rect();

            // Converts the start rate to the step at or below it; when max equals min the division
            // is 0 / 0, giving NaN, which the int cast turns into 0.
            drawIndex = (int) ((startRate - minRate) / Math.abs((maxRate - minRate) / drawTimePerCycle));
            if (drawIndex > drawTimePerCycle) {
                drawIndex = drawTimePerCycle;
            }
            if (drawIndex < 0) {
                drawIndex = 0;
            }
        }

        public int getHeight(int viewHeight) {
            // Height in px is the minimum plus drawIndex steps; for bar 1 at 26 px, step = 0.2 *
            // 26 / 5 = 1.04 and index 2 gives (int) (2.08 + 2.6) = 4.
            float spaceHeight = (maxRate - minRate) * viewHeight / drawTimePerCycle;

            return (int) (drawIndex * spaceHeight + (viewHeight * minRate));
        }

        static int DIRECT_UP = 1;// 向上变化
        static int DIRECT_DOWN = 2;// 向下变化

        public void next() {
            // Reverses at either end so the index bounces within 0..drawTimePerCycle; from 2 going
            // up it runs 3, 4, 5, 4, 3 and so on.
            if (drawIndex == 0) {
                direct = DIRECT_UP;
            } else if (drawIndex == drawTimePerCycle) {
                direct = DIRECT_DOWN;
            }

            if (direct == DIRECT_UP) {
                drawIndex++;
            } else {
                drawIndex--;
            }
        }

        static Builder newBuilder() {
            return new Builder();
        }

        static class Builder {
            float maxRate = 1;// 变化最大的百分比
            float minRate = 0.2f;// 变化最小的百分比
            /**
             * -1 lies outside every clamped range, so by default an item starts at the midpoint of
             * its range.
             */
            float startRate = -1;// 开始位置的百分比
            int drawTimePerCycle = 5;// 完成一个周期采样数
            int direct = DIRECT_DOWN;// 方向

            public Item build() {
                return new Item(maxRate, minRate, startRate, drawTimePerCycle, direct);
            }

            public Builder setMaxRate(float maxRate) {
                this.maxRate = maxRate;
                return this;
            }

            public Builder setMinRate(float minRate) {
                this.minRate = minRate;
                return this;
            }

            public Builder setDirect(int direct) {
                this.direct = direct;
                return this;
            }

            public Builder setStartRate(float startRate) {
                this.startRate = startRate;
                return this;
            }

            public Builder setDrawTimePerCycle(int drawTimePerCycle) {
                this.drawTimePerCycle = drawTimePerCycle;
                return this;
            }
        }
    }
}
