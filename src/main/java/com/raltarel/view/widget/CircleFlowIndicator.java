package com.raltarel.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.raltarel.civetphone.R;

/**
 * A flow indicator which draws circles.
 * User can decide the follow three properties for the The view indicator:
 * The fill color of each circle <br>
 * The color of each circle stroke; <br>
 * The radius of each circle.
 * Users can set these properties in XML.
 */
public class CircleFlowIndicator extends View implements ViewFlowListener {

    /**
     * Default radius in pixels. The constructor overwrites it and measuring, drawing and the
     * scroll mapping all scale with it.
     */
    public int radius = 4;
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public int currentPosition = 0;
    /** the view flow linked to the view indicator. */
    public ViewFlow viewFlow;
    public int flowWidth = 0;

    /**
     * Construct CircleFlowIndicator from XML attributes.
     * The circle radius, circle fill color and circle stroke color are read from the attributes.
     *
     *@param context Context
     *@param attrs the AttributeSet
     */
    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.JazzyViewPager);
        int fillColor = array.getColor(0, 0xFFFFFFFF);
        int strokeColor = array.getColor(0, 0xFFFFFFFF);
        radius = array.getInt(0, 4);
        setColors(fillColor, strokeColor);
        array.recycle();
    }

    /**
     * Set new colors to draw the view.
     * @param fillColor the view indicator fill color
     *@param strokeColor the view indicator stroke color
     */
    public final void setColors(int fillColor, int strokeColor) {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
    }

    @Override
    public void onSwitched(View view, int position) {
    }

    @Override
    public void onScrolled(int h, int v, int oldh, int oldv) {
        currentPosition = h;
        // Width is re-read on every scroll because it is still 0 if the flow was linked before it
        // was laid out.
        flowWidth = viewFlow.getWidth();
        invalidate();
    }

    /**
     * Determines the width of this view
     *@param measureSpec A measureSpec packed into an int
     *@return The width of the view, honoring constraints from measureSpec
     */
    public final int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        else {
            // Calculate the width according the views count
            int count = 3;
            if (viewFlow != null) {
                count = viewFlow.getViewsCount();
            }
            // Each circle is 2*radius wide with one radius of gap between circles, plus 1 pixel.
            // Example: 3 circles, radius 4, no padding gives 24 + 8 + 1 = 33.
            result = getPaddingLeft() + getPaddingRight()
                    + (count * 2 * radius) + (count - 1) * radius + 1;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Determines the height of this view
     *@param measureSpec A measureSpec packed into an int
     *@return The height of the view, honoring constraints from measureSpec
     */
    public final int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Example: radius 4 with no padding gives a height of 9.
            result = radius * 2 + getPaddingTop() + getPaddingBottom() + 1;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = 3;
        if (viewFlow != null) {
            count = viewFlow.getViewsCount();
        }
        // Draw stroked circles
        for (int iLoop = 0; iLoop < count; iLoop++) {
            // Circle centres are 3*radius apart. Radius 4 with no padding gives 4, 16 and 28.
            float cx = getPaddingLeft() + radius + (radius * 2 + radius) * iLoop ;
            float cy = getPaddingTop() + radius;
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }
        // Draw the filled circle according to the current scroll
        int movex = 0;
        // While the flow width is 0 the filled circle stays on the first position, which also
        // avoids dividing by zero.
        if (flowWidth != 0) {
            // One full flow width of scroll moves the filled circle one circle spacing. Example:
            // radius 4, width 480, scroll 720 gives 720*12/480 = 18, between the 2nd and 3rd
            // circles. Integer division truncates.
            movex = (currentPosition * (radius * 2 + radius)) / flowWidth;
        }
        float cx = getPaddingLeft() + radius + movex;
        float cy = getPaddingTop() + radius;
        canvas.drawCircle(cx, cy, radius, fillPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * @param color the fill color to set as a Color int.
     */
    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    /**
     * @param color the stroke color to set as a Color int.
     */
    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        this.viewFlow = view;
        // The view must not be null because its width is read at once.
        flowWidth = viewFlow.getWidth();
        invalidate();
    }

}
