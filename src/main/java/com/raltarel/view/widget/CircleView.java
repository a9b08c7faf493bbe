/*
 * Draws a pie chart from segments added one at a time and can replay it as a clockwise sweep from
 * the top. addSegment rescales the stored start and sweep angles in proportion to the values,
 * onMeasure derives the centre and the rectangles, and onDraw paints segments up to animatedSweep.
 * startAnimation resets that limit, and run, reposted on the handler, raises it until the full
 * circle shows again.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.ArrayList;

import trace.ClickTracer;

/**
 * 类说明：饼状图，点击时以动画方式重新绘制
 */
public class CircleView extends View implements Runnable, OnClickListener
{
    public int radius = 0;
    public float centerX = 0;
    public float centerY = 0;
    public RectF outerRect = new RectF();
    public RectF innerRect = new RectF();

    public ArrayList <Float> startAngles = new ArrayList <Float>();
    public ArrayList <Float> sweepAngles = new ArrayList <Float>();
    public ArrayList <Integer> colors = new ArrayList <Integer>();

    public float totalValue = 0;
    public int segmentCount = 0;
    /**
     * Turns true once any segment was widened to 2 degrees and stays so; later rescales then take
     * one degree from each larger segment.
     */
    public boolean minSweepApplied = false;

    public Paint paint = new Paint();

    public int strokeWidth = 0;

    /**
     * Degrees of the chart to draw; 360 shows it whole until an animation starts.
     */
    public float animatedSweep = 360;
    public float animationStep = 5.0f;
    public Handler handler = new Handler();
    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    public CircleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Adds a new segment to the chart
     * @param newValue The value of the new segment
     * @param color The color of the new segment
     * @return always true
     */

    public boolean addSegment(float newValue, int color)
    {
        totalValue += newValue;

        // The share is taken against the total that already includes the new value: adding 30 then
        // 10 gives the second 10/40*360 = 90 degrees.
        float relativeNewValue = newValue / totalValue * 360;

        Float[] oldValues = new Float[segmentCount];
        sweepAngles.toArray(oldValues);

        startAngles.clear();
        sweepAngles.clear();
        float lastStart = 0;
        float lastSweep = 0;
        for (int iLoop = 0; iLoop < segmentCount; iLoop++)
        {
            startAngles.add(lastStart);
            // Old sweeps shrink into the room left over, in order; in the example the old 360
            // becomes 270, starting at 0.
            lastSweep = oldValues[iLoop] / 360 * (360 - relativeNewValue);
            if (minSweepApplied && lastSweep > 2)
            {
                lastSweep -= 1;
            }
            if (lastSweep < 2)
            {
                minSweepApplied = true;
                lastSweep += 2;
            }
            sweepAngles.add(lastSweep);
            lastStart += lastSweep;
        }
        // The new segment fills the end of the turn, here from 270 to 360.
        startAngles.add(360 - relativeNewValue);
        sweepAngles.add(relativeNewValue);

        colors.add(color);

        segmentCount++;

        return true;
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Cancels the pending frame so run stops once the view is detached.
        handler.removeCallbacks(this);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        paint.setAntiAlias(true);

        if (segmentCount > 0)
        {
            // Turning -90 degrees about the centre puts angle 0 at the top.
            canvas.rotate(-90.0f, centerX, centerY);
            for (int i = 0; i < segmentCount; i++)
            {
                RectF rect = i == 0 ? outerRect : innerRect;
                paint.setStyle(Paint.Style.FILL);

                paint.setColor(colors.get(i).intValue());

                float st = startAngles.get(i).floatValue();
                float sw = sweepAngles.get(i).floatValue();

                float sum = st + sw;
                // Segments that end inside the range draw fully; the one the range ends in draws
                // partly and ends drawing. At 300, segments 0+270 and 270+90 draw 270 and 30
                // degrees.
                if (sum <= animatedSweep)
                {
                    canvas.drawArc(rect, st, sw, true, paint);
                }
                else if (animatedSweep > st && animatedSweep < sum)
                {
                    canvas.drawArc(rect, st, animatedSweep - st, true, paint);
                    return;
                }
            }
        }
    }

    public final int measureSize(int measureSpec)
    {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY)
            result = specSize;
        else
        {
            result = Math.max(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
            if (specMode == MeasureSpec.AT_MOST)
                result = Math.min(result, specSize);
        }
        return result;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int chartWidth = measureSize(widthMeasureSpec);
        int chartHeight = measureSize(heightMeasureSpec);

        setMeasuredDimension(chartWidth, chartHeight);

        chartWidth -= getPaddingLeft() + getPaddingRight();
        chartHeight -= getPaddingTop() + getPaddingBottom();
        // The pie fits the smaller side inside the padding.
        radius = (Math.min(chartWidth, chartHeight) / 2);

        centerX = getPaddingLeft() + chartWidth / 2;
        centerY = getPaddingTop() + chartHeight / 2;

        outerRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        if (strokeWidth != 0)
            innerRect.set(centerX - radius + strokeWidth, centerY - radius + strokeWidth, centerX + radius - strokeWidth, centerY + radius
                    - strokeWidth);
        else
            innerRect.set(outerRect);
    }

    public void startAnimation()
    {
        // Dropping any pending frame keeps a single chain of run calls.
        animatedSweep = 0;
        handler.removeCallbacks(this);
        handler.postDelayed(this, 5);
    }

    public void run()
    {
        // With a step of 5 every 16 ms, the 73rd frame reaches 365; the frame just posted is then
        // removed and the value clamped to 360.
        animatedSweep += animationStep;
        invalidate();
        handler.postDelayed(this, 16);
        if (animatedSweep > 360)
        {
            handler.removeCallbacks(this);
            animatedSweep = 360;
        }
    }

    @Override
    public void onClick(View v)
    {
        // The finally block ends the click trace even if starting the animation throws.
        ClickTracer.beginClick(v);
        try {
            startAnimation();
        } finally {
            ClickTracer.endClick();
        }
    }
}
