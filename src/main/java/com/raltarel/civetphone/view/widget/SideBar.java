/*
 * Vertical index strip that draws an array of strings evenly from top to bottom and reports which
 * one the finger is over. setShowString supplies the strings. onDraw lays them out and stores the
 * height of one slot in itemHeight. onTouchEvent divides the touch Y by that height to get the
 * slot index, reports it to the listener while the finger is down or moving, and calls
 * onTouchReleased when the gesture ends.
 */
package com.raltarel.civetphone.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.raltarel.civetphone.R;

@SuppressLint("ResourceAsColor")
public class SideBar extends View{

    private OnLetterTouchListener letterTouchListener;
    public static final String TAG = SideBar.class.getName();
    private String[] showStrings;
    private float itemHeight; // 每一个字符的高度
    private Paint paint = new Paint();


    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制方法
        super.onDraw(canvas);
        paint.setColor(getResources().getColor(R.color.black));
        paint.setTextSize(getMeasuredWidth() / 2); // 设置字符的大小
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER); // 居中对齐
        float x = getMeasuredWidth() / 2;
        if (showStrings == null || showStrings.length == 0)
            return;
        // 每一个字符的高度
        itemHeight = getMeasuredHeight() / showStrings.length;
        for (int i = 0; i < showStrings.length; i++) {
            // Y is the text baseline, so each string sits on the lower edge of its slot; with a
            // slot height of 20 the third string (i = 2) is drawn at y = 60.
            canvas.drawText(showStrings[i], x, itemHeight * (i + 1), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        super.onTouchEvent(event);
        int position = -1;// 显示字符的位置
        // Returning false without a listener or strings leaves the gesture unconsumed, so its
        // later events are not delivered here.
        if (letterTouchListener == null || showStrings == null) {
            return false;
        }

        switch (event.getAction()) {
            // ACTION_DOWN has no break and falls through into ACTION_MOVE, so the first touch
            // already reports a letter.
            case MotionEvent.ACTION_DOWN:{

            }
            case MotionEvent.ACTION_MOVE:{
                Log.v(TAG, "action down or move");
                // itemHeight comes from the last onDraw; with 20, y = 45 gives slot 2, and indices
                // outside 0..length-1 (touches past either end) are ignored.
                position = (int) (event.getY() / itemHeight);
                if (position >= 0 && position < showStrings.length)
                    letterTouchListener.onLetterTouched(showStrings[position], position);
                break;
            }
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:{
                Log.v(TAG, "action up");
                letterTouchListener.onTouchReleased();
                break;
            }
            default:
                return false;
        }

        return true;
    }

    public void setShowString(String[] showString){

        this.showStrings=showString;
    }

    public interface OnLetterTouchListener{
        void onLetterTouched(String letter, int position);
        void onTouchReleased();
    }

    public void setOnLetterTouchListener(OnLetterTouchListener letterTouchListener){
        this.letterTouchListener = letterTouchListener;
    }

}
