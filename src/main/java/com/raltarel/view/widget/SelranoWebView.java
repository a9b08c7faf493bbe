/*
 * Keeps touches inside the web view until a single-finger gesture meets a horizontal side of the
 * page, then lets the ancestor two levels up intercept, so an enclosing horizontal scroller can
 * take over.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;

public class SelranoWebView extends SelranoAdvancedWebView
{

    public boolean atEdge = false;

    public SelranoWebView(Context context) {
        // Delegates with null attributes, for creation from code.
        this(context, null);
    }

    public SelranoWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public SelranoWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void runJavascript(String str)
    {
        // The script's result is discarded because no callback is given.
        evaluateJavascript(str, null);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // The web view is destroyed whenever it leaves the window, so it must not be attached
        // again.
        destroy();
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY)
    {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // clampedX is true when a horizontal scroll was stopped at a limit.
        atEdge = clampedX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        int pc = MotionEventCompat.getPointerCount(motionEvent);
        // With two or more pointers the ancestor is always kept from intercepting.
        if(pc == 1){
            switch (motionEvent.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    atEdge = false;
                    this.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move after reaching a side releases the ancestor so the swipe can pass to
                    // it.
                    if(!atEdge)
                        this.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    else
                        this.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                        this.getParent().getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        else
            this.getParent().getParent().requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(motionEvent);
    }
}
