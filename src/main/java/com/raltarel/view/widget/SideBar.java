/*
 * Draws the strings given to setShowString evenly from top to bottom and reports which one lies
 * under the finger. onDraw works out letterHeight, and onTouchEvent divides the touch y by that
 * value to get an index for SideBarListener. Release, cancel and outside events call onActionUp.
 * The OnLetterTouchListener overload wraps a letter-only callback in a SideBarListener. Touch
 * mapping depends on a letterHeight computed by an earlier draw.
 */
package com.raltarel.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raltarel.civetphone.R;

@SuppressLint("ResourceAsColor")
public class SideBar extends View {

    public Paint paint = new Paint();
    public String[] letters;
    /**
     * Set only in onDraw, so it stays 0 until the first draw with letters.
     */
    public float letterHeight;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(getResources().getColor(R.color.text_mark_color));
        // The text size is half the view's width, and drawing is centred horizontally at x.
        paint.setTextSize(getMeasuredWidth() / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        float x = getMeasuredWidth() / 2;
        if (letters != null && letters.length > 0) {
            // Both operands are int, so the division truncates. For example, a height of 525,
            // bottom padding of 20 and 10 letters give 505 / 10 = 50. Baselines then fall at 50,
            // 100, and so on up to 500.
            letterHeight = (getMeasuredHeight() - getPaddingBottom())
                    / letters.length;
            for (int i = 0; i < letters.length; i++) {
                float y = letterHeight * (i + 1);
                canvas.drawText(letters[i], x, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Without a listener or letters the event is not consumed.
        if (listener == null || letters == null) {
            return false;
        }
        int eventAction = event.getAction();
        int point = 0;
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // For example, y = 130 with letterHeight 50 gives index 2. The cast truncates
                // toward zero, so a y just above the top, such as -30, still maps to 0, while -60
                // maps to -1 and is rejected.
                point = (int) (event.getY() / letterHeight);
                if (point >= 0 && point < letters.length) {
                    listener.onLetterTouch(letters[point], point);
                }
                // Returns true even when the index is out of range, so the rest of the gesture
                // keeps arriving.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                listener.onActionUp();
                return true;
            default:
                break;
        }
        return false;

    }

    /**
     * Only one listener is kept; the OnLetterTouchListener overload replaces it as well.
     */
    public void setOnLetterTouchListener(SideBarListener listener) {
        this.listener = listener;
    }

    public interface SideBarListener {
        public abstract void onLetterTouch(String letter, int index);

        public abstract void onActionUp();
    }

    public SideBarListener listener;

    public void setShowString(String[] letters) {
        // Does not redraw, so the new strings appear, and letterHeight updates, only on the next
        // draw.
        this.letters = letters;
    }

    /** Hears only the letter touched. */
    public interface OnLetterTouchListener {
        void onLetterTouchListener(String letter);
    }

    public void setOnLetterTouchListener(final OnLetterTouchListener letterTouchListener) {
        // A null argument clears the listener; otherwise releases are ignored and only the letter
        // is forwarded.
        setOnLetterTouchListener(letterTouchListener == null ? null : new SideBarListener() {
            @Override
            public void onLetterTouch(String letter, int index) {
                letterTouchListener.onLetterTouchListener(letter);
            }

            @Override
            public void onActionUp() {
            }
        });
    }
}
