/*
 * Draws the pull indicator as gray dots driven by percent. A single circle grows until percent
 * reaches 0.5, then shrinks while two smaller dots slide out to either side.
 */
package com.raltarel.view.widget.pullextend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ExpendPoint extends View {
    public Paint paint;
    public float percent;
    public float radius = 15;
    public float maxDist = 60;

    public ExpendPoint(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpendPoint(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // radius is recomputed from the height on every draw, replacing whatever setMaxRadius
        // stored.
        radius = getHeight() / 2.0f;
        float x = getWidth() / 2.f;
        float y = getHeight() / 2.f;
        // With height 30 the radius is 15, so percent 0.25 gives one circle of radius 7.5. Percent
        // 0.75 gives p 0.5, a centre circle of 11.25, and side dots of 7.5 at x ± 30 when maxDist
        // is 60.
        if (percent <= 0.5f) {
            paint.setAlpha(255);
            canvas.drawCircle(x, y, radius * percent * 2, paint);
        } else {
            float p = (percent - 0.5f) / 0.5f;
            canvas.drawCircle(x, y, radius - radius / 2.f * p, paint);
            canvas.drawCircle(x - maxDist * p, y, radius / 2, paint);
            canvas.drawCircle(x + maxDist * p, y, radius / 2, paint);
        }
    }

    public void setMaxDist(float maxDist) {
        this.maxDist = maxDist;
    }

    public void setMaxRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Redraws only when the value actually changes.
     */
    public void setPercent(float percent) {
        if (percent != this.percent) {
            this.percent = percent;
            invalidate();
        }
    }
}
