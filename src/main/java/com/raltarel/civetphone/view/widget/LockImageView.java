/*
 * Draws a small, read-only preview of a square gesture-lock grid. It shows a size-by-size set of
 * circles: a cell is filled in the highlight color when its index appears in the string given to
 * setPwd, and outlined in gray otherwise. The instance initializer builds the cells with row-major
 * indices, onMeasure squares the view and places each cell center, and onDraw paints them. setPwd
 * can run right after construction, since every constructor runs the initializer first.
 */
package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势锁预览图
 */
public class LockImageView extends View {
    /**
     * 行列数
     */
    private int size = 3;

    /**
     * 锁
     */
    private LockCell[][] cells = null;


    /**
     * 画笔
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


    /**
     * 每个小区域的半径
     */
    private float cellRadius = 0.0F;

    /**
     * 上边距
     */
    private float marginTop = 0.0F;

    /**
     * 未选中画笔的精细度,描边的粗细
     */
    private float strokeWidth = 4;

    /**
     * 选中颜色
     */
    private int color = Color.parseColor("#4e86d8");


    public LockImageView(Context context) {
        super(context);
    }

    public LockImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    {
        // The grid is built in this initializer, which runs for every constructor, and onMeasure,
        // onDraw and setPwd all index into it.
        cells = new LockCell[size][size];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                // The index is row-major, so in the 3x3 grid the top row holds 0, 1 and 2, and the
                // center cell is 4.
                cells[i][j] = new LockCell(size * i + j);
            }
        }
    }

    public LockImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 锁的矩形大小
     *
     * @param widthMeasureSpec  width
     * @param heightMeasureSpec height
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These minimums are the wanted size, so under AT_MOST the view takes at most its minimum
        // width or height, and under EXACTLY it takes the spec size.
        int width = getSuggestedMinimumWidth();
        int height = getSuggestedMinimumHeight();

        width = measureDimension(width, widthMeasureSpec);
        height = measureDimension(height, heightMeasureSpec);

        // Both sides take the smaller value, which keeps the view square.
        width = height = Math.min(width, height);

        setMeasuredDimension(width, height);

        /** 考虑内间距 */
        float w = width - getPaddingLeft() - getPaddingRight();
        float h = height - getPaddingTop() - getPaddingBottom();
        float contentWidth;
        float top;
        float left;

        // Centers the square content area along the longer side of the padded box; the shorter
        // side becomes contentWidth.
        if (w > h) {
            contentWidth = h;
            left = getPaddingLeft() + (w - h) / 2;
            top = getPaddingTop();
        } else {
            contentWidth = w;
            top = getPaddingTop() + (h - w) / 2;
            left = getPaddingLeft();
        }

        cellRadius = contentWidth * 0.5f / (size * 2);

        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                cells[i][j].setPosition(left + (j * 4 + 2) * cellRadius, top + (i * 4 + 2) * cellRadius);
            }
        }

    }

    /**
     * Resolves a wanted size against a MeasureSpec: UNSPECIFIED takes expect, AT_MOST caps expect
     * at the spec size, and EXACTLY takes the spec size unchanged.
     */
    private static int measureDimension(int expect, int measureSpec) {
        int result = 0;

        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (View.MeasureSpec.getMode(measureSpec)) {
            case View.MeasureSpec.UNSPECIFIED:
                result = expect;
                break;
            case View.MeasureSpec.AT_MOST:
                result = Math.min(specSize, expect);
                break;
            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    /**
     * 绘制锁的矩阵
     */
    @Override
    public void onDraw(Canvas canvas) {
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                LockCell cell = cells[i][j];
                if (cell.state == LockCell.STATUS_ON) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(color);//color改变颜色
                    // The filled radius adds half the stroke width so that a lit disk reaches the
                    // outer edge of the gray ring drawn for an unlit cell, which is stroked
                    // centered on cellRadius.
                    canvas.drawCircle(cell.x, cell.y, cellRadius + strokeWidth * 0.5f, paint);
                } else {
                    // The stroke width is set only in this branch because FILL ignores it.
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.GRAY);
                    canvas.drawCircle(cell.x, cell.y, cellRadius, paint);
                }
            }
        }

    }

    /**
     * 设置颜色
     */
    public void setColor(int color) {
        // There is no invalidate here, so the new color appears on the next redraw, such as the
        // one setPwd requests.
        this.color = color;
    }

    /**
     * 设置颜色
     */
    public void setColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        this.color = Color.parseColor(color);
    }

    /**
     * 设置默认状态
     *
     * @param pwd 密码
     */
    public void setPwd(String pwd) {
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                LockCell cell = cells[i][j];
                // A cell lights when its index digit appears anywhere in pwd, so order and repeats
                // don't matter: "052" lights cells 0, 5 and 2. A null pwd turns every cell off.
                if (pwd != null && pwd.contains(String.valueOf(cell.index))) {
                    cell.state = LockCell.STATUS_ON;
                } else {
                    cell.state = LockCell.STATUS_OFF;
                }
            }
        }
        invalidate();

    }


}
