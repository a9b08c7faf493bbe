/*
 * Pages through a list of FunctionGridView grids with a ViewPager. Each grid is added as a child
 * when its page is created and removed when the page is destroyed. A static field tracks the
 * current pager: creating a new pager strips every child view from the previous one. Attaching
 * sets that field only if it is empty, and detaching clears it only if it points to this pager.
 * Callers change the page list through the add, clear or set methods and then call
 * notifyPagesChanged, so the adapter re-reads the list size. The primary page index is published
 * to AppContext.smileyPageNum.
 */
package com.raltarel.view.widget.message;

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

public class FunctionPageview extends ViewPager{
	public static FunctionPageview currentInstance;
	public List<FunctionGridView> gridViews;

	public void addGridViews(List<FunctionGridView> gridViews)
	{
		// New grids are inserted at the front, so existing pages shift to later positions.
		this.gridViews.addAll(0,gridViews);
	}

	public void clearGridViews()
	{
		this.gridViews.clear();
	}
	
	public FunctionPageview(Context context) {
		this(context, null);
	}

	public FunctionPageview(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public void initView(Context context)
	{
		// the previously created pager gives up its pages
		if(currentInstance!=null)
			currentInstance.removeAllViews();
		currentInstance = this;
		if(gridViews == null)
			gridViews = new ArrayList<FunctionGridView>();
		this.setAdapter(new FunctionAdapter());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(currentInstance == null)
			currentInstance = this;
	}

	@Override
	protected void onDetachedFromWindow() {
		if(currentInstance == this)
			currentInstance = null;
		super.onDetachedFromWindow();
	}
	
	public void notifyPagesChanged()
	{
		this.getAdapter().notifyDataSetChanged();
	}

	public class FunctionAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			Logger.log(Log.DEBUG, "dev==FunctionPageview===FunctionAdapter===getCount==functionGridviews.size()==》 "+gridViews.size());
			return gridViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		  // The page object is removed itself, since positions may no longer match the list after
		  // clearGridViews or addGridViews.
		  container.removeView((View) object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			AppContext.smileyPageNum = position;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The grid itself is returned as the page key, which isViewFromObject then matches by
			// identity.
			View view = gridViews.get(position);
			
			container.addView(gridViews.get(position));
			return view;
		}
		
	}

	public List<FunctionGridView> getFunctionGridviews() {
		return gridViews;
	}

	public void setFunctionGridviews(List<FunctionGridView> gridViews) {
		this.gridViews = gridViews;
	}
	
}
