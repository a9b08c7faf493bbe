/*
 * Draws a row of page-indicator dots, centred horizontally and vertically, with the dot at
 * currentIndex in the selected colour. setCircleState and its three wrappers set the dot count and
 * index and then invalidate. setCircleCount also resets the index to 0.
 */
package com.raltarel.view.widget.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.raltarel.civetphone.R;

public class EmojiCircleFlowIndicator extends View {
	// 圆的尺寸
	public int dotSize = 6;
	 // 底色
    public final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 当前选中
    public final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 当前选中位置
    public int currentIndex = 0;
    // 圆圈数目
    public int circleCount = 0;
    // 默认颜色
    public int circleColor;
    // 当前选中颜色
    public int selectColor;

    /**
     * setColors stores the colours in circleColor and selectColor as well as the paints, and
     * onDraw reloads the paints from those fields.
     */
    public EmojiCircleFlowIndicator(Context context) {
        super(context);
        // 设置填充颜色
        this.setColors(Color.WHITE, Color.WHITE);
    }

    public EmojiCircleFlowIndicator(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        // Reads the ViewPagercircle attributes by index: 0 for the unselected colour, 3 for the
        // selected colour and 1 for the dot size in pixels, which defaults to 4. Both colours
        // default to 0, which is transparent.
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.ViewPagercircle);
        // 默认颜色
        this.circleColor = typedArray.getColor(0, 0);
        // 当前点颜色
        this.selectColor = typedArray.getColor(3, 0);
        // 圆点大小
        this.dotSize = typedArray.getDimensionPixelSize(1, 4);
        typedArray.recycle();
    }

    /**
     * 设置颜色
     * @param fillColor 填充颜色
     * @param strokeColor 边线颜色
     */
    public final void setColors(int fillColor, int strokeColor) {
        // 底色
        this.unselectedPaint.setStyle(Paint.Style.FILL);
        // The stroke argument colours the unselected dots and the fill argument colours the
        // selected one; both are drawn filled.
        this.unselectedPaint.setColor(strokeColor);
        this.circleColor = strokeColor;
        // 当前点颜色
        this.selectedPaint.setStyle(Paint.Style.FILL);
        this.selectedPaint.setColor(fillColor);
        this.selectColor = fillColor;
    }

    /**
     * 设置圆圈状态
     * @param count 圆圈数目
     * @param index 当前点位置
     */
    public void setCircleState(int count, int index) {
        this.circleCount = count;
        this.currentIndex = index;
        invalidate();
    }

    public int getCircleCount() {
        return this.circleCount;
    }

    /**
     * 该方法可以用来调整圆圈的位置
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    	// 圆圈为1不触发绘画
        if (this.circleCount == 1) {
            // With one page no dot is drawn; with zero pages the loop below draws nothing.
            return;
        }
        
        int i = getWidth();
        // j is the span of the whole row: dot centres are 5 × dotSize apart, plus dotSize at each
        // end. With dotSize 6, 3 dots and width 200, j is 12 + 2 × 30 = 72 and the centres fall at
        // 70, 100 and 130.
        int j = this.dotSize * 2 + (this.circleCount - 1) * 5 * this.dotSize;
        for (int k = 0; k < this.circleCount; k++) {
            if (this.currentIndex == k) {
            	// 选中点
                this.selectedPaint.setColor(this.selectColor);
                // The selected dot has the same radius, dotSize + 1, as the others and differs
                // only in colour; integer division can shift the row by a pixel when the width or
                // j is odd.
                canvas.drawCircle(i / 2 - j / 2 + this.dotSize + k * 5
                        * this.dotSize, getHeight() / 2, this.dotSize + 1,
                        this.selectedPaint);
            } else {
                this.unselectedPaint.setColor(this.circleColor);
                canvas.drawCircle(
                        i / 2 - j / 2 + this.dotSize + k * 5 * this.dotSize,
                        getHeight() / 2, this.dotSize + 1,
                        this.unselectedPaint);
            }
        }
    }

    /**
     * Changes only the field, without invalidate, so the new colour shows at the next redraw.
     */
    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public void setCircleCount(int count) {
        this.circleCount = count;
        this.currentIndex = 0;
        invalidate();
    }

    public void setCurrentIndex(int index) {
        this.currentIndex = index;
        invalidate();
    }

    public void setFillColor(int color) {
        this.selectedPaint.setColor(color);
        this.selectColor = color;
        invalidate();
    }

    public void setSelectColor(int color) {
        this.selectColor = color;
    }


    public void setStrokeColor(int color) {
        this.unselectedPaint.setColor(color);
        this.circleColor = color;
        invalidate();
    }

    public void setPageInfo(int count, int index) {
        setCircleState(count, index);
    }

    public void setCircleCountAndPosition(int count, int index) {
        setCircleState(count, index);
    }

    public final void setState(int count, int index) {
        setCircleState(count, index);
    }
}
