package com.raltarel.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * The chat screen's picture rain: when a message holds a keyword, copies of its picture fall
 * from the top of the chat for a few seconds; then the view hides again.
 */
public class ChatExpressionView extends View {

    private static final int COUNT = 20;
    private static final long DURATION_MS = 3000;

    private final Random random = new Random();
    private final float[] startX = new float[COUNT];
    private final float[] delay = new float[COUNT];
    private final float[] speed = new float[COUNT];
    private Bitmap bitmap;
    private boolean animating;
    private long startTime;

    public ChatExpressionView(Context context) {
        super(context);
    }

    public ChatExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImgResId(int resId) {
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
        if (animating) {
            for (int i = 0; i < COUNT; i++) {
                startX[i] = random.nextFloat();
                delay[i] = random.nextFloat() * 0.4f;
                speed[i] = 0.8f + random.nextFloat() * 0.6f;
            }
            startTime = SystemClock.uptimeMillis();
        }
        invalidate();
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!animating || bitmap == null) return;
        float progress = (SystemClock.uptimeMillis() - startTime) / (float) DURATION_MS;
        if (progress >= 1f) {
            animating = false;
            setVisibility(GONE);
            return;
        }
        int w = getWidth() - bitmap.getWidth();
        int h = getHeight() + bitmap.getHeight();
        for (int i = 0; i < COUNT; i++) {
            float t = (progress - delay[i]) * speed[i];
            if (t < 0) continue;
            canvas.drawBitmap(bitmap, startX[i] * Math.max(w, 0), t * h - bitmap.getHeight(), null);
        }
        postInvalidateOnAnimation();
    }
}
