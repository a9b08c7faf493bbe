/*
 * Shows the contacts tab as a ViewPager holding a personal-contacts page at index 0 and, only when
 * the user has an organization, an org-contacts page at index 1. onCreateView binds the pager and
 * two radio buttons that live in the host activity, and it sets hasOrg from whether the login
 * config has an org id. onViewCreated must come after it: that step builds the fragments list and
 * the adapter, and it clears hasOrg when the org contact store is empty. Clicking a radio moves
 * the pager, and selecting a page checks the matching radio, so the two stay in step. handleIntent
 * later adds or drops the org page as membership changes.
 */
package com.raltarel.civetphone.app.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raltarel.civetphone.R;

import app.store.ContacterManager;

import app.util.SelranoUtil;

import logging.Logger;

import trace.ClickTracer;

import java.util.ArrayList;

public class ContacterFragment extends MainBaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	public RadioButton privateRadio; //private是关键字
	public TextView titleName;
	public RadioButton groupRadio;
	public ViewPager viewPager = null;
	/**
	 * The adapter reads this list live, so every add or remove must be followed by
	 * notifyDataSetChanged or the pager's page count goes stale.
	 */
	public ArrayList<MainBaseFragment> fragments = null;
	/**
	 * Set from the login org id in onCreateView, possibly cleared in onViewCreated, and
	 * overwritten by each GROUP_CHANGE intent.
	 */
	public boolean hasOrg;

	@Override
	public void handleIntent(Intent i) {
		// The list is null until onViewCreated runs, so intents that arrive earlier are dropped.
		if(fragments == null) {
			return;
		}
		String action = i.getAction();
		if ("roster.subscribe".equals(action)) {
			// Subscription intents always go to the personal page at index 0, which exists
			// whenever the list does.
			fragments.get(0).handleIntent(i);
		} else if ("GROUP_CHANGE".equals(action)) {
			// 组织架构变化：按 has_org 增删机构通讯录页
			hasOrg = i.getBooleanExtra("has_org", false);
			// Losing the org: drop page 1, tell the adapter, move back to page 0 and hide both
			// radios because only one page is left.
			if (fragments.size() == 2 && !hasOrg) {
				fragments.remove(1);
				viewPager.getAdapter().notifyDataSetChanged();
				viewPager.setCurrentItem(0, true);
				hasOrg = false;
				groupRadio.setVisibility(View.GONE);
				privateRadio.setVisibility(View.GONE);
			} else if (fragments.size() == 1 && hasOrg) {
				groupRadio.setVisibility(View.VISIBLE);
				privateRadio.setVisibility(View.VISIBLE);
				fragments.add(new OrgContactsFragment());
				viewPager.getAdapter().notifyDataSetChanged();
				fragments.get(1).reloadData();
			} else if (fragments.size() == 2 && hasOrg) {
				fragments.get(1).reloadData();
			}
		}
	}

	@Override
	public void refresh() { 
		super.refresh();

		if(fragments != null) {
			fragments.get(0).reloadData();
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onClick(View v1){  
		ClickTracer.onClickStart(v1);try {
			// Any view other than radio_private maps to page 1; false makes the switch immediate,
			// with no scroll animation.
			viewPager.setCurrentItem(v1.getId() == R.id.radio_private ? 0 : 1, false);//false去掉动画
			if(v1.getId() == R.id.radio_private){
				Logger.log(Log.DEBUG, "tmq823---umeng--P1_PersonalContacts------------");
				trackEvent("P1_PersonalContacts");
			}else if(v1.getId() == R.id.radio_group){
				Logger.log(Log.DEBUG, "tmq823---umeng--P1_OrgContacts------------");
				trackEvent("P1_OrgContacts");
			}
		}finally {ClickTracer.onClickEnd();}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		//注册事件
		View view = inflater.inflate(R.layout.contact_fragment, container, false);
		this.viewPager = ((ViewPager)view.findViewById(R.id.vp_contact));
		this.privateRadio = ((RadioButton)this.getActivity().findViewById(R.id.radio_private));

		this.titleName = ((TextView)this.getActivity().findViewById(R.id.ivTitleName));
		this.groupRadio = ((RadioButton)this.getActivity().findViewById(R.id.radio_group));
		this.privateRadio.setOnClickListener(this);
		this.groupRadio.setOnClickListener(this);
		this.viewPager.addOnPageChangeListener(this);

		// Only a first guess; onViewCreated overrides it to false when no org contacts are stored
		// locally.
		hasOrg = !TextUtils.isEmpty(SelranoUtil.getLoginConfig(getActivity().getApplication()).getOrgId());
		return view;
	}

	public void onPageScrollStateChanged(int state) { }

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

	/**
	 * Mirrors pager swipes onto the radios: page 0 checks the personal radio, and every other
	 * position checks the group radio.
	 */
	public void onPageSelected(int position)
	{
		ClickTracer.onPageSelectedStart(position);try {
			if(position == 0){
				this.privateRadio.setChecked(true);
			}else {
				this.groupRadio.setChecked(true);
			}
		}finally {ClickTracer.onPageSelectedEnd();}

	}

	public void onViewCreated(View view, Bundle savedInstanceState)
	{

		super.onViewCreated(view, savedInstanceState);
		this.fragments = new ArrayList<MainBaseFragment>();
		this.fragments.add(new PrivateContactsFragment());	

		// An empty org contact store wins over a non-empty org id, so the org page is not created.
		if(ContacterManager.getInstance(getActivity().getApplication()).getAllOrgContacts().size()==0)
		{
			hasOrg = false;
			Logger.log(Log.DEBUG, "do====ContacterFragment.onViewCreated.GroupContacts .size == 0 ");
		}else {
			Logger.log(Log.DEBUG, "do====ContacterFragment.onViewCreated.GroupContacts .size != 0 ");

		}
		if(hasOrg){
			this.fragments.add(new OrgContactsFragment());
		}else { 
			Logger.log(Log.DEBUG, "do====ContacterFragment.onViewCreated.GroupContacts .hasorg: "+ hasOrg);
			groupRadio.setVisibility(View.GONE);
			this.privateRadio.setVisibility(View.GONE);
		}
		viewPager.setAdapter(new FragmentPagerAdapter(this.getChildFragmentManager())
		{
			public long getItemId(int position)
			{
				// FragmentPagerAdapter finds cached fragments by this id, so using each instance's
				// identity hash means a newly added OrgContactsFragment is not mistaken for a
				// removed one at the same position.
				return System.identityHashCode(ContacterFragment.this.fragments.get(position));
			}

			public int getCount()
			{
				return ContacterFragment.this.fragments.size();
			}

			public Fragment getItem(int position)
			{
				return (Fragment)ContacterFragment.this.fragments.get(position);
			}
		});
	}

	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);

	}
}
