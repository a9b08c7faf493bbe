package com.raltarel.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the chat screen's bottom action pages (the actions on selected messages).
 */
public class ChatBottomView extends ViewPager {

    public ChatBottomView(Context context) {
        super(context);
    }

    public ChatBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
