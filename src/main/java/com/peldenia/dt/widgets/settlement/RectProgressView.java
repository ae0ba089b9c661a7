/*
 * Shows a value as grey blocks in two columns of up to four rows, filled from the bottom, left
 * then right. setValue turns the value into a count of one to eight blocks through dealValue, then
 * invalidates. onMeasure derives the fixed total size from the block size read in init. onDraw
 * places each block against the totalHeight stored by measuring, so drawing depends on a measure
 * pass having run first.
 */
package com.peldenia.dt.widgets.settlement;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.peldenia.dt.R;

/**
 * 矩形块进度显示（两列，每列最多四块）
 */
public class RectProgressView extends View{

    private Paint paint;
    private float value;
    private int totalWidth;
    private int totalHeight;
    private int unitWidth;//单个矩形块宽度
    private int unitHeight;//单个矩形块高度

    private static final int padding = 8;//各个矩形块间距
    private static final int UNIT_COLOR = 0xFFE9E9E9;
    private static final int MAX_NUM = 8;
    /**
     * Each block stands for 250 units of the value.
     */
    private static final int UNIT_VALUE = 250;
    /**
     * Starts at one block until an XML attribute or setValue replaces it.
     */
    private int currNum = 1;
    private static final boolean AUTO_CALCULATE_SIZE = true;

    public void setValue(float value) {
        this.value = value;
        currNum = dealValue(value);
        invalidate();
    }
    public void setValue(String valueStr) {
        this.value = str2float(valueStr);
        currNum = dealValue(this.value);
        invalidate();
    }
    /**
     * Unparseable text falls back to 0, which dealValue still shows as one block.
     */
    private float str2float(String str){
        float f;
        try {
            f = Float.valueOf(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            f = 0;
        }
        return f;
    }

    public RectProgressView(Context context) {
        this(context, null);
    }

    public RectProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setBackgroundColor(Color.TRANSPARENT);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RectProgressView);
        final int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            // Index 0 sets the starting block count, and indices 1 and 2 set the block width and
            // height in pixels. Missing sizes stay 0.
            switch (index) {
                case 0:
                    currNum = typedArray.getInteger(index, 0);
                    break;
                case 1:
                    unitWidth = typedArray.getDimensionPixelSize(index, 0);
                    break;
                case 2:
                    unitHeight = typedArray.getDimensionPixelSize(index, 0);
                    break;
            }
        }
        if (typedArray != null) {
            typedArray.recycle();
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(UNIT_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currNum > 0) {
            int row;
            for (int i = 1; i <= currNum; i++) {
                // Each row, counted from the bottom, holds one odd and one even block: blocks 1
                // and 2 are in row 1, blocks 3 and 4 in row 2.
                row = (int) Math.ceil(i / 2.0);//计算矩形在第几行（自下而上）
                if (1 == (i % 2)) {//奇数矩形在左边
                    // With unitHeight 20 and padding 8, totalHeight is 104, so block 3 spans y 56
                    // to 76, one block and one gap above the bottom row.
                    canvas.drawRect(0, (totalHeight - unitHeight * row - (row - 1) * padding), unitWidth, (totalHeight - unitHeight * (row - 1) - (row - 1) * padding), paint);
                } else {//偶数矩形在右边
                    canvas.drawRect(unitWidth + padding, (totalHeight - unitHeight * row - (row - 1) * padding), unitWidth * 2 + padding, (totalHeight - unitHeight * (row - 1) - (row - 1) * padding), paint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 尺寸固定为两列四行矩形块
        totalWidth = unitWidth * 2 + padding;
        int totalRow = (int) Math.ceil(4);
        // Four rows with three gaps between them, so the height is the same whatever currNum is.
        totalHeight = totalRow * unitHeight + (totalRow - 1) * padding;
        setMeasuredDimension(totalWidth, totalHeight);
    }

    private int dealValue(float value){
        // Rounds up to whole blocks: 600 gives 2.4 and shows 3 blocks. 5000 gives 20 and is capped
        // at 8. Zero or negative values still show one block.
        int currNum  = (int) Math.ceil(value / UNIT_VALUE);
        if (currNum > MAX_NUM){
            currNum = MAX_NUM;
        }else if (currNum <= 0){
            currNum = 1;//至少显示一个
        }
        return currNum;
    }

}
