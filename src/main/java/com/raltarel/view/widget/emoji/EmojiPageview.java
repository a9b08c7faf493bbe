/*
 * Shows the emoji grid pages as a ViewPager whose page views come straight from a list that
 * EmojiView supplies through setEmojiGridviews. Each call to that setter installs a fresh
 * EmojiAdapter, so the pager rebuilds its pages from the new list. The adapter adds and removes
 * those same view objects as pages come and go, and records the settled page in
 * AppContext.smileyPageNum. The pager's height is fixed at four-sevenths of the screen width.
 */
package com.raltarel.view.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raltarel.civetphone.app.AppContext;

import java.util.List;

import logging.Logger;

/**
 * 用户界面显示的emoji图片显示区域，包含多个GridView的viewpager
 */
public class EmojiPageview extends ViewPager {


    public List<View> emojiGridviews = null;
    public PagerAdapter adapter;
    public OnPageChangeListener pageChangeListener;

    public EmojiPageview(Context context) {
        this(context, null);
    }

    public EmojiPageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        adapter = new EmojiAdapter();
        setAdapter(adapter);
        addOnPageChangeListener(pageChangeListener);
        Logger.log(Log.DEBUG, "lmn   initemojipageview  ");
    }

    public List<View> getEmojiGridviews() {
        return emojiGridviews;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is four-sevenths of the screen width, with the integer division done first: a
        // 1080-pixel-wide screen gives 1080/7 = 154, then 616 pixels.
        int h = getResources().getDisplayMetrics().widthPixels / 7 * 4;
        Logger.log(Log.DEBUG, "lmn   count buttom--->" + getChildCount());
        for (int i = 0; i < getChildCount(); i++) {
            View childtop = getChildAt(i);
            // Children are first measured with an unconstrained height, before the pager itself is
            // measured at exactly h.
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
            childtop.measure(widthMeasureSpec, childHeightMeasureSpec);
        }

        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(h,
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, childHeightMeasureSpec);
    }

    public void setEmojiGridviews(List<View> emojiGridviews) {
        this.emojiGridviews = emojiGridviews;
        // A new adapter, rather than a notification on the old one, makes the pager drop its
        // cached pages and rebuild them from the new list.
        adapter = new EmojiAdapter();
        setAdapter(adapter);
    }

    public void setPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
        addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Description:viewpager适配器
     */
    public class EmojiAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            if (emojiGridviews == null)
                return 0;
            else
                return emojiGridviews.size();

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so identity is the match.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The list may be cleared, shrunk or replaced, so the view added for this page is
            // removed directly.
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The settled page index is published in a shared static, so other code can read which
            // emoji page is showing.
            AppContext.smileyPageNum = position;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = emojiGridviews.get(position);
            // Each list view is attached directly, so it must not still have a parent; destroyItem
            // removes it when the page leaves.
            container.addView(emojiGridviews.get(position));
            return view;
        }

    }
}
