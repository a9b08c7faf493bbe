package com.raltarel.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The edit dialogs' swipeable help pictures: one page per drawable, with the page marks given to
 * setPageViews selected for the page on screen.
 */
public class ScrollImages extends ViewPager {

    private int[] imageIds = new int[0];
    private View[] pageViews = new View[0];

    public ScrollImages(Context context) {
        this(context, null);
    }

    public ScrollImages(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markPage(position);
            }
        });
    }

    public void setImageViews(int[] ids) {
        imageIds = ids != null ? ids : new int[0];
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageIds.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setImageResource(imageIds[position]);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        markPage(getCurrentItem());
    }

    public void setPageViews(View... views) {
        pageViews = views != null ? views : new View[0];
        markPage(getCurrentItem());
    }

    private void markPage(int position) {
        for (int i = 0; i < pageViews.length; i++) {
            if (pageViews[i] != null) {
                pageViews[i].setSelected(i == position);
                pageViews[i].setAlpha(i == position ? 1f : 0.4f);
            }
        }
    }
}
