/*
 * Indicator that attaches to a ViewPager and receives its page-change callbacks.
 */
package com.raltarel.civetphone.view.widget.FriendView;

import androidx.viewpager.widget.ViewPager;

public abstract interface PageIndicator extends ViewPager.OnPageChangeListener
{
  public abstract void setViewPager(ViewPager viewPager);
}
