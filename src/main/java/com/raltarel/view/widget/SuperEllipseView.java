/*
 * Draws a filled four-pointed superellipse outline centred in the view and sized to its shorter
 * half-dimension. The constructor builds the paint once, and each onDraw pass rebuilds the path
 * from the current width and height.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class SuperEllipseView extends View {
    public Paint paint;

    public SuperEllipseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#4D59E8"));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float halfWidth = width / 2f;
        float halfHeight = height / 2f;
        // Using the smaller half keeps the shape inside the view. For example, a 200x100 view
        // gives halfWidth 100 and halfHeight 50, so radius is 50.
        float radius = Math.min(halfWidth, halfHeight);
        Path path = new Path();
        path.moveTo(halfWidth, halfHeight + radius);
        // Trace the superellipse outline one degree at a time
        for (int i = 0; i < 360; i++) {
            double angle = Math.toRadians(i);
            double cosValue = Math.cos(angle);
            double sinValue = Math.sin(angle);
            // Raising |cos| and |sin| to 2.5 while restoring their sign keeps each point in its
            // own quadrant but pulls it toward the centre. At 45 degrees, 0.707^2.5 is about 0.42,
            // so that point sits at 0.42r on each axis, where a circle would put it at 0.707r.
            float x = (float) (radius * Math.pow(Math.abs(cosValue), 2.5) * Math.signum(cosValue)) + halfWidth;
            float y = (float) (radius * Math.pow(Math.abs(sinValue), 2.5) * Math.signum(sinValue)) + halfHeight;
            path.lineTo(x, y);
        }
        path.close();
        canvas.drawPath(path, paint);
    }

    public SuperEllipseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }
}
