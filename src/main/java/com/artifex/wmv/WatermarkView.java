/*
 * Draws the title, with the subtitle in parentheses when set, as a grid of repeated text across
 * the view. The constructors take the screen size from display metrics, and onSizeChanged replaces
 * it with the view's own size. onDraw picks the column and row counts from orientation and text
 * width, then spaces them with getpadding.
 */
package com.artifex.wmv;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 水印图层,平铺显示在屏幕上
 *
 */

public class WatermarkView extends View {

    private String title = "";//正标题
    private String subTitle = "";//副标题
    /**
     * Pixels, passed straight to Paint.setTextSize; textAlpha is the 0 to 255 Paint alpha.
     */
    private float textSize = 18;//字体大小
    private int screenWidth = 0;//屏幕宽度
    private int screenHeight = 0;//屏幕高度
    private int textColor = 0xFFFF0000;//颜色
    private int textAlpha = 50;//透明度
    private Context context;
    private Rect result = new Rect();
    private Paint mypaint = new Paint();

    public WatermarkView(Context context) {
        super(context);
        this.context = context;
        //获取屏幕宽高（px）
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
    }

    public WatermarkView(Context context, float textSize, int textAlpha, int textColor) {
        super(context);
        this.context = context;
        //获取屏幕宽高（px）
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;

        this.textSize = textSize;
        this.textAlpha = textAlpha;
        this.textColor = textColor;
    }

    /**
     * 获取间距
     *
     * @param times 制定多个
     * @param page  一页的宽或高
     * @param tsize 字体宽或高
     */
    public int getpadding(int times, int page, int tsize) {
        // Splits the space left after times items into times + 1 equal gaps. Width 1080, text 300
        // and 3 items give (1080 - 900) / 4 = 45; text wider than its share gives a negative gap.
        return (page - tsize * times) / (times + 1);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mypaint.setTextSize(textSize);
        mypaint.setColor(textColor);
        // Alpha is set after the color because setColor also replaces the alpha with the color's
        // own.
        mypaint.setAlpha(textAlpha);

        convertDpToPixel(0F, context);
        //y上边距
        int ty = (int) convertDpToPixel(0F, context);
        String showText = title;
        if (subTitle != null && !subTitle.isEmpty())
            showText += ("(" + subTitle + ")");
        mypaint.getTextBounds(showText, 0, showText.length(), result);

        float height = result.height();
        float width = result.width();

        //是否横屏 展示不同行数
        int screenNum = 12;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenNum = 6;
        } else {
            screenNum = 12;
        }

        // Portrait example: width 1080 gives limits of 350 and 530, so text 300 wide fits 3
        // columns and text 400 wide fits 2; landscape always uses 4.
        int staffnum = 3;//规定屏幕展示几个实例 小于W/3就能展示3个 否则2个
        if (width < screenWidth / 3 - 10) {//判断TextSize能在一行显示3个的话
            staffnum = 3;
        } else if (width < screenWidth / 2 - 10) {//判断TextSize能在一行显示2个的话
            staffnum = 2;
        } else {
            staffnum = 1;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            staffnum = 4;
        }

        int widthpadding = getpadding(staffnum, screenWidth, (int) width);

        // Rows: height 1920, text height 40 and 12 rows give (1920 - 480) / 13 = 110, so row j
        // sits at baseline j * 150 plus ty.
        int heightpadding = getpadding(screenNum, screenHeight, (int) height);

        for (int i = 0; i < staffnum; i++) {
            // j runs up to screenNum inclusive, so one more row than the gap count is drawn,
            // starting at baseline ty.
            for (int j = 0; j <= screenNum; j++) {
                float padding = widthpadding;
                canvas.drawText(showText, i * (width + padding) + padding, j * (heightpadding + height) + ty, mypaint);
            }
        }
    }

    public static float convertPixelToDp(float px, Context context) {
        return px / getDensity(context);
    }

    public static float convertDpToPixel(float dp, Context context) {
        float px = dp * getDensity(context);
        return px;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stores the laid-out size so the next onDraw spaces the text over the view rather than
        // the whole screen.
        this.screenWidth = w;
        this.screenHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
