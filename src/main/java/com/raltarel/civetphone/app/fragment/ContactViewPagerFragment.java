/*
 * Hosts the contact pages in a view pager. The page list and the pager are static, so the static
 * selectPage and refreshContacts calls reach whichever instance last built its view, and they need
 * onCreateView and onActivityCreated to have run first. onActivityCreated rebuilds the list, shows
 * or hides the host's tab bar, binds the adapter and registers a receiver for group changes. That
 * receiver reapplies tab visibility and refreshes the first page. Page changes check the host's
 * matching radio button and refresh the page that comes into view.
 */
package com.raltarel.civetphone.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.NotifyService;

import java.util.ArrayList;
import java.util.List;

public class ContactViewPagerFragment extends BaseFragment {

	/**
	 * Compared by name in updateTabVisibility: only a host class whose name contains
	 * SelranoFragmentViewPagerActivity lets this fragment change the tab bar's visibility.
	 */
	Class activityClass = SelranoFragmentViewPagerActivity.class;

	public ContactViewPagerFragment(Class activityClass) {
		this.activityClass = activityClass;

	}

	public ContactViewPagerFragment() {
	}

	private GroupChangeReceiver groupChangeReceiver;
	private View rootView;
	private static ViewPager pager;
	static List fragments = new ArrayList();
	ContactViewPagerFragment$ContactAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.contact_viewpager, container, false);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	public static void selectPage(int index) {

			// Moves only when the index is within the list. With two pages, index 1 passes (2 >=
			// 2) and index 2 is ignored.
			if (fragments.size() >= index + 1) {
				pager.setCurrentItem(index);
			}

	}
	public static void refreshContacts(){
		
		
		// Assumes the first page is a MainPagerContactFragment, which onActivityCreated adds first
		// after clearing the list.
		if (fragments != null && fragments.size() > 0) {
			((MainPagerContactFragment) fragments.get(0)).refreshNewFriendCount();
		}
	}

	OnPageChangeListener pageChangeListener = new PageChangeListener(this);
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (rootView == null) {
			rootView = getView();
		}
		 
		// Cleared first so that a second onActivityCreated does not stack pages. The second page
		// exists only when contactPageMode is 1.
		fragments.clear();
		fragments.add(new MainPagerContactFragment("first"));

		
		if (AppContext.contactPageMode == 1) {
			fragments.add(new MainPagerContactFragment("second"));
		}
		
		updateTabVisibility();

		adapter = new ContactViewPagerFragment$ContactAdapter(getChildFragmentManager(), fragments);
		// A limit of 2 keeps both pages alive while the other one is shown.
		pager.setOffscreenPageLimit(2);
		pager.setOnPageChangeListener(pageChangeListener);

		
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		
		// Unregisters a receiver left from an earlier pass, so that one fragment does not hold two
		// registrations. onDestroy unregisters the last one.
		if (groupChangeReceiver != null) {
			AppContext.getInstance().unregisterReceiver(groupChangeReceiver);
		}
		groupChangeReceiver = new GroupChangeReceiver(this);
		IntentFilter filter=new IntentFilter();
		filter.addAction("GROUP_CHANGE");
		AppContext.getInstance().registerReceiver(groupChangeReceiver, filter);


	}
	
	@Override
	public final void refreshAll() {
		super.refreshAll();
		if (fragments != null && !fragments.isEmpty()) {
			BaseFragment fragment = ((BaseFragment) fragments.get(0));
			fragment.refreshAll();
		}	
	}
	public final void updateTabVisibility() {
		if (!(getActivity() instanceof SelranoFragmentViewPagerActivity)) {
			return;
		}
		// On the first tab, the bar is shown when contactPageMode is 1 and hidden otherwise. On
		// any other tab, only the connection status is refreshed.
		if (((SelranoFragmentViewPagerActivity) getActivity()).currentTab == 0) {
			if (AppContext.contactPageMode == 1) {
				if (activityClass.getName().contains("SelranoFragmentViewPagerActivity"))
					((SelranoFragmentViewPagerActivity) getActivity()).tabGroup.setVisibility(View.VISIBLE);
			} else {
				if (activityClass.getName().contains("SelranoFragmentViewPagerActivity"))
					((SelranoFragmentViewPagerActivity) getActivity()).tabGroup.setVisibility(View.GONE);
			}
		}else{
			((SelranoFragmentViewPagerActivity) getActivity()).updateConnectStatus(NotifyService.connectStatus);
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (groupChangeReceiver != null) {
			AppContext.getInstance().unregisterReceiver(groupChangeReceiver);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}


	/** The page shown checks its radio button in the host's top bar, and refreshes itself. */
	static class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		final ContactViewPagerFragment f;

		PageChangeListener(ContactViewPagerFragment f) {
			this.f = f;
		}

		@Override
		public void onPageSelected(int position) {
			if (f.getActivity() instanceof SelranoFragmentViewPagerActivity) {
				SelranoFragmentViewPagerActivity host = (SelranoFragmentViewPagerActivity) f.getActivity();
				(position == 0 ? host.leftRadio : host.rightRadio).setChecked(true);
			}
			((BaseFragment) fragments.get(position)).refreshOnVisible();
		}
	}

	/** The user's organisation changed: the pages and the radio buttons follow it. */
	static class GroupChangeReceiver extends BroadcastReceiver {
		final ContactViewPagerFragment f;

		GroupChangeReceiver(ContactViewPagerFragment f) {
			this.f = f;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (f.getActivity() != null) {
				f.updateTabVisibility();
				f.refreshAll();
			}
		}
	}
}
