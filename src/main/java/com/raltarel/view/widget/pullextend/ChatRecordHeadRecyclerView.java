/*
 * Keeps an enclosing ViewPager from intercepting touch events while this list is being touched.
 */
package com.raltarel.view.widget.pullextend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

/**
 * 屏蔽所在ViewPager的左右滑动
 */
public class ChatRecordHeadRecyclerView extends RecyclerView {
    public ChatRecordHeadRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRecordHeadRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {//屏蔽viewpager左右滑动事件
        // On every dispatched event it climbs the parent chain and asks the nearest ViewPager
        // ancestor to stop intercepting. The loop ends at the first ViewPager, or when getParent
        // returns null at the top of the hierarchy.
        ViewParent parent = this;
        do {
            parent = parent.getParent();
            if (parent instanceof ViewPager) {
                parent.requestDisallowInterceptTouchEvent(true);
                break;
            }
        } while (parent != null);
        return super.dispatchTouchEvent(event);
    }
}
