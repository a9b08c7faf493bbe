/*
 * Routes every touch through a TouchSwipeHelper so that drags can become a swipe gesture, with a
 * screen-sized light grey bitmap as the backdrop behind the window. The helper and the bitmap are
 * both created on the first touch and then reused. A subclass can override isSwipeEnabled to
 * return false and restore plain dispatch.
 */
package com.raltarel.civetphone.app.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import logging.Logger;

import app.util.TouchSwipeHelper;

public class SwipeBaseActivity extends BaseActivity {
    public TouchSwipeHelper swipeHelper;
    public Bitmap currentBgBitmap;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isSwipeEnabled()) {
            return super.dispatchTouchEvent(ev);
        }
        if (swipeHelper == null) {
            swipeHelper = new TouchSwipeHelper(getWindow());
        }
        if (currentBgBitmap == null) {
            Logger.log(Log.DEBUG, "SwipeBaseActivity.dnd.dispatchTouchEvent");
            DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
            // ARGB_8888 takes 4 bytes per pixel, so a 1080x1920 screen costs about 8.3 MB,
            // allocated once and kept in the field.
            Bitmap b = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels,
                    Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.parseColor("#ebebeb"));
            currentBgBitmap = b;
        }
        swipeHelper.setBackgroundBitmap(currentBgBitmap);
        // When the helper consumes the event, normal dispatch is skipped and the views never
        // receive it.
        if (swipeHelper.handleTouchEvent(ev)) {//滑动事件消费此次触摸事件
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isSwipeEnabled() {
        return true;
    }
}
