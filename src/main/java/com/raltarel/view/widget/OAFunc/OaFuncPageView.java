/*
 * Pages through OAFuncGridView grids in a ViewPager whose height is the tallest page times
 * rowCount. The inner FunctionAdapter hands out the grids in gridViews by position, adding each
 * one to the pager when it is instantiated and removing it when it is destroyed. A static
 * currentInstance tracks the pager most recently initialised, or attached while none was set. init
 * clears the previous instance's children before replacing it, and detaching clears the reference
 * only if it still points at this pager.
 */
package com.raltarel.view.widget.OAFunc;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raltarel.civetphone.app.AppContext;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class OaFuncPageView extends ViewPager {
    public static OaFuncPageView currentInstance;
    public List<OAFuncGridView>        gridViews;
    public int                         rowCount;

    
    public OaFuncPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);

    }

    public void init(Context context) {
        // Removing the old pager's children frees any grids it still holds, since a view that
        // already has a parent cannot be added to another one.
        if (currentInstance != null)
            currentInstance.removeAllViews();
        currentInstance = this;

        // The list-taking constructor assigns gridViews before calling init, so this only supplies
        // an empty list for the XML constructor.
        if (gridViews == null) {
            gridViews = new ArrayList<OAFuncGridView>();
        }
        FunctionAdapter functionAdapter = new FunctionAdapter();
        this.setAdapter(functionAdapter);
    }

    public List<OAFuncGridView> getFunctionGridviews() {
        return gridViews;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (currentInstance == null)
            currentInstance = this;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (currentInstance == this)
            currentInstance = null;
        super.onDetachedFromWindow();
    }

    /**
     * 按子页面的高度乘以行数确定高度
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the tallest child height times rowCount. With children of 80 and 100 px and
        // rowCount 2, the height is 200. With rowCount 0
        // the height is 0. ViewPager adds its pages while it measures, so a first pass comes before.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each page is measured with an unspecified height so it reports its natural height
            // rather than one limited by the incoming spec.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height) {
                height = h;
            }
        }
        height = height * rowCount;

        // The second pass fixes the pager at exactly the computed height, ignoring the height the
        // parent asked for.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public class FunctionAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position < OaFuncPageView.this.gridViews.size()) {
                container.removeView(OaFuncPageView.this.gridViews.get(position));
            }
        }

        @Override
        public int getCount() {
            Logger.log(Log.DEBUG, "dbg==OaFuncPageView===FunctionAdapter===getCount==functionGridviews.size()==》 "+ gridViews.size());
            return OaFuncPageView.this.gridViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int smileyPageNum) {
            // Records the page position in AppContext.smileyPageNum; ViewPager also instantiates
            // neighbouring pages, so the value is the last page created, not necessarily the one
            // on screen.
            AppContext.smileyPageNum = smileyPageNum;
            View view = OaFuncPageView.this.gridViews.get(smileyPageNum);
            container.addView(OaFuncPageView.this.gridViews.get(smileyPageNum));
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are the grid views themselves, so the object returned by instantiateItem is
            // matched by identity.
            return arg0 == arg1;
        }
    }

    public void setFunctionGridviews(List<OAFuncGridView> gridViews) {
        this.gridViews = gridViews;
    }
    
    

    public OaFuncPageView(Context context, List<OAFuncGridView> gridViews, int rowCount) {
        super(context);
        this.gridViews = gridViews;
        this.rowCount = rowCount;
        this.init(context);
    }
}
