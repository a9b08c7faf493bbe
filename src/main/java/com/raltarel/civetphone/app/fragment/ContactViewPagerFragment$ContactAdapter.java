/*
 * Feeds a list of fragments to a view pager. The count is the list's size, and each position
 * returns the element at that index, cast to Fragment. The list is kept by reference, so later
 * changes to it show through.
 */
package com.raltarel.civetphone.app.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class ContactViewPagerFragment$ContactAdapter
  extends FragmentPagerAdapter
{
	private List items;
	private FragmentManager fragmentManager;
	
	public ContactViewPagerFragment$ContactAdapter(FragmentManager fragmentManager, List items)
	{
		super(fragmentManager);
		this.items = items;
		this.fragmentManager = fragmentManager;
	}
	
	public int getCount()
	{
		return this.items.size();
	}
	  
	public Fragment getItem(int position)
	{
		return (Fragment)this.items.get(position);
	}
}
