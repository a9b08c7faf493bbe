/*
 * Tiles a title, with an optional subtitle in parentheses, across the view as a grid of
 * translucent text. onDraw picks the column count from the text width against the view width, and
 * the row count from the orientation and the density setting. computeSpacing splits the leftover
 * space evenly around the items. The size fields start from the display metrics and are replaced
 * by the view's own size in onSizeChanged.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import logging.Logger;

/**
 * 水印View
 */
public class WatermarkView extends View {
    public Context context;
    public String title = "";
    public String subTitle = "";
    /**
     * Passed straight to Paint.setTextSize, so it is in pixels.
     */
    public float textSize = 18;
    /**
     * Only "L" (any case) changes the row count; any other value keeps the default rows.
     */
    public String density = "M";
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int textColor = Color.RED;
    /**
     * Paint alpha, from 0 to 255.
     */
    public int textAlpha = 50;
    public Rect textBounds = new Rect();
    public Paint paint = new Paint();

    public void setTitle(String text) {
        title = text;
    }

    public void setDensity(String density) {
        this.density = density;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float dpToPx(float dp, Context context) {
        return (dp * getDensity(context));
    }

    public WatermarkView(Context context) {
        super(context);
        this.context = context;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public WatermarkView(Context context, float textSize, int textAlpha, int textColor) {
        this(context);
        this.textSize = textSize;
        this.textAlpha = textAlpha;
        this.textColor = textColor;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    // 将剩余空间均分为 count + 1 份作为间距
    public int computeSpacing(int count, int length, int width) {
        int diff = length - count * width;
        return diff / (count + 1);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setTextSize(textSize);
        paint.setColor(textColor);
        // Comes after setColor, because setColor also replaces the alpha with the colour's own.
        paint.setAlpha(textAlpha);

        dpToPx(0, context);
        // diff is the first row's baseline offset; row i's baseline is (textHeight + intervalY) *
        // i + diff.
        int diff = (int) dpToPx(0, context);

        String mDrawText = title;
        // Subtitle is added only when non-empty, giving for example "Title(Sub)".
        if (!"".equals(subTitle)) {
            mDrawText = mDrawText + "(" + subTitle + ")";
        }

        paint.getTextBounds(mDrawText, 0, mDrawText.length(), textBounds);
        float textHeight = textBounds.height();
        float textWidth = textBounds.width();

        // Rows are 4 in portrait and 3 in landscape; density "L" raises them to 12 and 6.
        int h_count = 4;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            h_count = 3;
        }
        int w_count = 0;
        // With screenWidth 1080, text under 350 px gets 3 columns, under 530 gets 2, otherwise 1.
        if (textWidth < screenWidth / 3 - 10) {
            w_count = 3;
        } else if (textWidth < screenWidth / 2 - 10) {
            w_count = 2;
        } else {
            w_count = 1;
        }
        // Landscape always uses 4 columns, whatever the text width.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w_count = 4;
        }
        String mDegree = density;
        if (mDegree.equalsIgnoreCase("L")) {
            h_count = 12;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                h_count = 6;
            }
        }

        int intervalX = computeSpacing(w_count, screenWidth, (int) textWidth);
        int intervalY = computeSpacing(h_count, screenHeight, (int) textHeight);

        Logger.log(Log.DEBUG, "WatermarkView----------type:" + 0);

        for (int j = 0; j < w_count; j++) {
            // i <= h_count draws h_count + 1 rows; column j starts at x = (textWidth + intervalX)
            // * j + intervalX.
            for (int i = 0; i <= h_count; i++) {
                canvas.drawText(mDrawText, (textWidth + intervalX) * j + intervalX, (textHeight + intervalY) * i + diff, paint);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // After layout, the grid is measured against the view's size instead of the screen's.
        screenWidth = w;
        screenHeight = h;

        super.onSizeChanged(w, h, oldw, oldh);
    }
}
