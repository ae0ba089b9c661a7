/*
 * Draws a ring progress indicator: a light grey full circle, a blue arc for the set fraction, and
 * an optional centred label. The arc starts at twelve o'clock and runs clockwise. init builds the
 * paints and arc bounds once, from circleSize and the XML attributes. The setters only store the
 * new fraction or text and call invalidate, so onDraw repaints at once with no animation.
 */
package com.peldenia.dt.widgets.settlement;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.peldenia.dt.R;

/**
 * 圆形进度显示组件（无动画、进度设置实时显示）
 */
public class CircleProgressView extends View{

    /**
     * -90 degrees puts the arc start at twelve o'clock, and Canvas sweeps clockwise from there.
     */
    private static final int START_ANGLE = -90;
    private static final int ALL_SWEEP_ANGLE = 360;
    //组件的布局宽度
    private int circleSize = 120;
    //圆形边线宽度
    private static int circleStrokeWidth = 12;
    //圆形必要的padding（不然超出view,锯齿很明显）
    private static final int padding = 8;
    //圆形中的文字大小
    private static int textSizeSp = 12;
    private String circleText;
    private float fraction;
    private Paint bgPaint;
    private Paint forePaint;
    private Paint txtPaint;
    private RectF rectF;

    /**
     * Values outside 0 to 1 are ignored and the previous fraction is kept.
     */
    public void setFraction(float fraction) {
        if (fraction > 1 || fraction < 0) {
            return;
        }
        this.fraction = fraction;
        invalidate();
    }

    /**
     * Null or empty text is stored as an empty string, and onDraw skips drawing it.
     */
    public void setCircleText(String circleText) {
        if (!TextUtils.isEmpty(circleText)) {
            this.circleText = circleText;
        } else {
            this.circleText = "";
        }
        invalidate();
    }

    /**
     * An empty or unparseable string becomes 0, so it resets the ring to empty instead of being
     * ignored.
     */
    public void setFraction(String fractionStr){
        float fraction =  str2float(fractionStr);
        if (fraction > 1 || fraction < 0) {
            return;
        }
        this.fraction = fraction;
        invalidate();
    }
    private float str2float(String numStr){
        float f = 0;
        if (!TextUtils.isEmpty(numStr)) {
            try {
                f = Float.valueOf(numStr);
            } catch (NumberFormatException e) {
                // 无法解析时按0处理
            }
        }
        return f;
    }

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        circleText = "";
        // Converts sp to pixels: 12sp at scaledDensity 2 gives 24.5, which is truncated to 24.
        int textSize = (int) (textSizeSp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            // Index 0 sets circleSize in pixels, with a default of 120. Index 1 replaces the
            // initial label only when the text is non-empty.
            switch (index) {
                case 0:
                    circleSize = typedArray.getDimensionPixelSize(index, 120);
                    break;
                case 1:
                    String text = typedArray.getString(index);
                    if (!TextUtils.isEmpty(text)) {
                        this.circleText = text;
                    }
                    break;
            }
        }
        // The attributes must all be read before recycle hands the array back to the framework.
        if (typedArray != null) {
            typedArray.recycle();
        }
        setBackgroundColor(Color.TRANSPARENT);
        //画背景，是浅灰色底
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(0xFFE9E9E9);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(circleStrokeWidth);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);

        //前景，蓝色有一定度数的圆形
        forePaint = new Paint();
        forePaint.setAntiAlias(true);
        forePaint.setColor(0xFF007AFF);
        forePaint.setStyle(Paint.Style.STROKE);
        forePaint.setStrokeWidth(circleStrokeWidth);
        forePaint.setStrokeCap(Paint.Cap.ROUND);

        txtPaint = new Paint();
        txtPaint.setAntiAlias(true);
        txtPaint.setColor(0xFF909090);
        txtPaint.setTextSize(textSize);

        // Insetting by padding keeps the 12px stroke, half of which lies outside the path, inside
        // the view; a circleSize of 120 gives bounds from 8 to 112.
        rectF = new RectF(padding, padding, circleSize - padding, circleSize - padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //圆弧不封闭
        boolean useCenter = false;
        //画满的圆圈用来背景
        canvas.drawArc(rectF, START_ANGLE, ALL_SWEEP_ANGLE, useCenter, bgPaint);
        // The sweep scales with fraction, so 0.25 draws 90 degrees, from twelve to three o'clock.
        canvas.drawArc(rectF, START_ANGLE, ALL_SWEEP_ANGLE * fraction, useCenter, forePaint);
        if (!TextUtils.isEmpty(circleText)) {
            Rect rectText = new Rect();
            txtPaint.getTextBounds(circleText, 0, circleText.length(), rectText);
            // Centres the text bounds in a circleSize square, with y as the baseline: for
            // circleSize 120 and text 12px tall, the baseline lands at 66, half the text height
            // below the centre.
            int xText = (circleSize - rectText.width()) / 2;
            int yText = (circleSize + rectText.height()) / 2;
            canvas.drawText(circleText, 0, circleText.length(), xText, yText, txtPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
