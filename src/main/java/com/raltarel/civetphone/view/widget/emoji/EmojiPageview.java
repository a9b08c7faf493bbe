/*
 * Pages through a list of ready-made views, one view per page, using an adapter that reads the
 * outer list each time it is asked. Replacing the list installs a fresh adapter, so the pager
 * re-reads the page count and pages.
 */
package com.raltarel.civetphone.view.widget.emoji;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.raltarel.civetphone.app.AppContext;

import java.util.List;

public class EmojiPageview extends ViewPager {
	private List<View> emojiGridviews = null;
	private PagerAdapter adapter;
	private androidx.viewpager.widget.ViewPager.OnPageChangeListener pageChangeListener;
	
	public EmojiPageview(Context context){
		super(context);
		init();
	}
	
	public EmojiPageview(Context context,AttributeSet attributeset){
		super(context,attributeset);
		init();
	}
	
	public EmojiPageview(Context context,List<View> list){
		super(context);
		emojiGridviews = list;
		init();
	}

	private void init() {
		adapter = new EmojiAdapter();
		setAdapter(adapter);
		setOnPageChangeListener(pageChangeListener);
		
	}
	
	public List<View> getEmojiGridviews() {
		return emojiGridviews;
	}
	
	public void setEmojiGridviews(List<View> list) {
		emojiGridviews = list;
		adapter = new EmojiAdapter();
		setAdapter(adapter);
	}
	
    public void setPageChangeListener(androidx.viewpager.widget.ViewPager.OnPageChangeListener onpagechangelistener)
    {
        pageChangeListener = onpagechangelistener;
        // ViewPager keeps a single listener set this way, so this replaces any earlier one,
        // including one set directly through setOnPageChangeListener.
        setOnPageChangeListener(onpagechangelistener);
    }

	
	public class EmojiAdapter extends PagerAdapter{
		
		public EmojiAdapter() {
			super();
		}
		
		@Override
		public int getCount() {
			return emojiGridviews == null?0:emojiGridviews.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object for each page is the page view itself.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Records the position of the page being created. ViewPager also creates off-screen
			// neighbours before they are shown, so this is not always the visible page.
			AppContext.currentEmojiPage = position;
			((ViewPager)container).addView((View)emojiGridviews.get(position));
			return emojiGridviews.get(position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The list may have been replaced by a shorter one since this page was created, so
			// out-of-range positions are skipped.
			if(position < emojiGridviews.size())
				container.removeView((View)emojiGridviews.get(position));
		}
	}
	
}
