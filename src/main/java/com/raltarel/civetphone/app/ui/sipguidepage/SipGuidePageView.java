package com.raltarel.civetphone.app.ui.sipguidepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide screens' pager: the pages are swiped through in the order addPage gave them.
 */
public class SipGuidePageView extends ViewPager {

    private final List<View> pages = new ArrayList<View>();

    private final PagerAdapter pageAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    public SipGuidePageView(Context context) {
        this(context, null);
    }

    public SipGuidePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(pageAdapter);
    }

    public void addPage(View page) {
        pages.add(page);
        pageAdapter.notifyDataSetChanged();
    }
}
