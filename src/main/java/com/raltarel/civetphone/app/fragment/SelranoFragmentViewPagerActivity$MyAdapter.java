/*
 * Feeds a view pager from a fixed list of fragments, giving FragmentPagerAdapter the list's size
 * as the page count and the list element at each index as that page.
 */
package com.raltarel.civetphone.app.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class SelranoFragmentViewPagerActivity$MyAdapter extends FragmentPagerAdapter
{
  private List fragments;
  private FragmentManager fragmentManager;

  public SelranoFragmentViewPagerActivity$MyAdapter(FragmentManager fm, List fragments)
  {
    super(fm);
    this.fragments = fragments;
    this.fragmentManager = fm;
  }

  @Override
  public int getCount()
  {
    return this.fragments.size();
  }

  @Override
  public Fragment getItem(int position)
  {
    // The raw list is cast per item, so an element that is not a Fragment throws
    // ClassCastException here.
    return (Fragment)this.fragments.get(position);
  }
}
