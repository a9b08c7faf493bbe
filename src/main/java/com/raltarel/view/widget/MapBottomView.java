/*
 * Paints one filled, anti-aliased white circle whose radius and centre are derived from the view's
 * size. onSizeChanged recomputes the geometry on every resize and onDraw only draws it, so the
 * circle always matches the current size; the view is put on a software layer in init.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class MapBottomView extends View {
    public int height;
    public Paint paint;
    /**
     * init runs here, so center and paint exist before the first onSizeChanged or onDraw.
     */
    public MapBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public final void init(){
        setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        paint=new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        center=new Point();
    }
    public float radius;
    public Point center;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawCircle(center.x,center.y,radius,paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = getHeight();
        // The radius is 100 px less than the width and the centre sits below the view: a 1080 x
        // 300 view gives radius 980 and centre (540, 650).
        radius = getWidth() - 100;
        center.x = getWidth()/ 2;
        center.y =  height * 2+50;
    }
}
