/*
 * A ListView whose header, inflated and added during construction, holds a Banner; the setters
 * route a pager adapter, a page-change listener and the page views to that Banner. Both
 * constructors run initHeader, so banner is set before any setter uses it.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raltarel.civetphone.R;

import java.util.List;

public class AppManageNotDownloadListView extends ListView {

    public View              headerView;

    /** 头部ViewPager */
    public Banner            banner;
    public Context           context;

    /** 头部ViewPager的PageAdapter */
    public PagerAdapter      headPagerAdapter;

    /** 选中页面变化监听器 */
    public ViewPager.OnPageChangeListener headPagerChangeListener;

    public AppManageNotDownloadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initHeader();
    }

    public AppManageNotDownloadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initHeader();
    }

    /**
     * 
     * <p>
     * 用来初始化ListView的Header部分。
     * <p>
     */
    public final void initHeader() {
        headerView = LayoutInflater.from(context).inflate(R.layout.app_manage_header, null, true);
        // Added in the constructor, so the header is in place before any adapter is set on the
        // list.
        addHeaderView(headerView);
        banner = (Banner) headerView.findViewById(R.id.app_advertisement_pager);
    }

    /**
     * Only forwards to ListView; an ArrayAdapter<String> argument selects this overload.
     */
    public void setAdapter(ArrayAdapter<String> adapter) {
        super.setAdapter(adapter);
    }

    /**
     * 
     * <p>
     * 设置该ListView头部ViewPager的pagerAdapter。
     * <p>
     * 
     * @param pagerAdapter
     */
    public void setHeadPagerAdapter(PagerAdapter pagerAdapter) {
        headPagerAdapter = pagerAdapter;
        // A null adapter is stored but not passed on, so the Banner keeps its current adapter. The
        // call goes to ViewPager.setAdapter rather than Banner.setBannerAdapter, so Banner's
        // bannerAdapter field, which its auto-slide task checks, is left as it was.
        if (headPagerAdapter != null) {
            this.banner.setAdapter(pagerAdapter);
        }
    }

    /**
     * 
     * <p>
     * 设置头部ViewPager选中页面变化监听器。
     * <p>
     * 
     * @param pagerChangeListener
     */
    public void setHeadPagerChangeListener(ViewPager.OnPageChangeListener pagerChangeListener) {
        headPagerChangeListener = pagerChangeListener;
        if (banner != null) {
            // Goes through Banner's override, which also makes this the listener Banner reports;
            // Banner's default listener stays registered.
            banner.addOnPageChangeListener(pagerChangeListener);
        }
    }

    /**
     * 
     * <p>
     * 设置头部ViewPager上的View。
     * <p>
     * 
     * @param views
     *            ：ViewPager的子View集合
     */
    public void setPagerViews(List<View> views) {
        // Banner refreshes its bannerAdapter only when that field is set.
        banner.setDisplayViews(views);
    }

}
