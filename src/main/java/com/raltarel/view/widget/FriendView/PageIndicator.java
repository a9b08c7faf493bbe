package com.raltarel.view.widget.FriendView;

import androidx.viewpager.widget.ViewPager;

/**
 * 管理视图滚动或其他状态改变的接口
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/*
	 * 绑定ViewPager
	 */
	public void setViewPager(ViewPager view);

}
