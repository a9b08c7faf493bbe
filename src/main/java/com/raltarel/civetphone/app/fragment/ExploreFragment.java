/*
 * Builds the discover screen's list of entries, opens an entry's screen when it is tapped and
 * keeps the entries' notice marks current. onActivityCreated fills ten items and binds an
 * ExploreAdapter. onResume and the receiver then refresh that adapter's noticeHelper, so the
 * adapter must exist before the first onResume. The receiver is registered on each resume and
 * unregistered on each pause, so it listens only while the screen is in front. Any of its seven
 * actions redraws the marks.
 */
package com.raltarel.civetphone.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.explore.ExploreAdapter;
import com.raltarel.civetphone.app.adapter.recycler.ClickViewHolder;
import com.raltarel.civetphone.model.bean.ExploreItem;

import java.util.ArrayList;
import java.util.List;

/*
 * 发现界面 fragment
 */
public class ExploreFragment extends BaseFragment{
	Context context;
	View rootView;

	private RecyclerView recyclerView;
	ExploreAdapter adapter;
	List items;
	private ExploreReceiver receiver = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		rootView = inflater.inflate(R.layout.app_main_pager_explore, container, false);
		context = this.getActivity();
		return rootView;
	}

	@Override
	public void onResume() {
		// 注册消息更新广播
		receiver = new ExploreReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_refresh_notice");
		filter.addAction("action_near");
		filter.addAction("sayhi");
		filter.addAction("action_new_recommend");
		filter.addAction("action_new_revert_friendcircle");
		filter.addAction("mood_action_refresh_notice");
		filter.addAction("action_new_revert_mood");
		// Registered on the application context, so onPause must unregister this same instance. A
		// new instance is made on every resume.
		AppContext.getInstance().registerReceiver(receiver, filter);

		adapter.noticeHelper.refresh();
		super.onResume();
	}
	

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (rootView == null) {
			rootView = getView();
		}
		// 设置列表布局
		this.recyclerView = (RecyclerView) rootView.findViewById(R.id.explore_list);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layout = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layout);

		// 设置所有内容
		items = new ArrayList();
		// The entries built without a title or icon sit at positions 0, 2, 6 and 9.
		ExploreItem itemPhoto = new ExploreItem();
		items.add(itemPhoto);
		
		ExploreItem itemFriendCircle = new ExploreItem(getResources().getString(R.string.main_tab_item_friend_circle), R.drawable.friendcircle);
		items.add(itemFriendCircle);
		
		ExploreItem itemIcon = new ExploreItem();
		items.add(itemIcon);
		 
		ExploreItem itemSelranoGame = new ExploreItem(getResources().getString(R.string.selrano_zone), R.drawable.selrano_zone); 
		items.add(itemSelranoGame);
		
		ExploreItem itemOne = new ExploreItem(getResources().getString(R.string.selrano_one), R.drawable.one);
		items.add(itemOne);
		
		ExploreItem itemDiscover = new ExploreItem(getResources().getString(R.string.discover), R.drawable.find);
		items.add(itemDiscover);
		
		ExploreItem item = new ExploreItem();
		items.add(item);
		
		 ExploreItem itemMood = new ExploreItem(getResources().getString(R.string.mood),
		 R.drawable.recent_mood);
		 items.add(itemMood);
		
		ExploreItem itemNearAround = new ExploreItem(getResources().getString(R.string.main_tab_item_neararound), R.drawable.neararound);
		items.add(itemNearAround);
		
		ExploreItem item1 = new ExploreItem();
		items.add(item1);
		
		adapter = new ExploreAdapter(items);
		// The listener turns a tapped position into a screen through ENTRY_SCREENS.
		adapter.itemClickListener=new ExploreItemClickListener(ExploreFragment.this);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context = null;
		if (items != null && items.size() > 0) {
			items.clear();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppContext.getInstance().unregisterReceiver(receiver);
	}


	/** The screens of the entries, by position; the others (the gaps, the one and discover entries) open none. */
	static final String[] ENTRY_SCREENS = {null, "FriendsCircleActivity", null, "GameMainActivity", null, null, null,
			"ShowMoodActivity", "NearbyActivity", null};

	static class ExploreItemClickListener implements ClickViewHolder.OnItemClickListener {
		final ExploreFragment f;

		ExploreItemClickListener(ExploreFragment f) {
			this.f = f;
		}

		@Override
		public void onItemClick(View view, int position) {
			// Guards both the index and the null slots. For example, position 3 starts
			// com.raltarel.civetphone.app.ui.GameMainActivity, while position 4 or 12 starts
			// nothing.
			if (position < ENTRY_SCREENS.length && ENTRY_SCREENS[position] != null) {
				// The class is named as a string and resolved only at tap time, against the
				// package of the fragment's stored context.
				f.startActivity(new Intent().setClassName(f.context, "com.raltarel.civetphone.app.ui." + ENTRY_SCREENS[position]));
			}
		}
	}

	/** New notices redraw the entries' marks. */
	static class ExploreReceiver extends BroadcastReceiver {
		final ExploreFragment f;

		ExploreReceiver(ExploreFragment f) {
			this.f = f;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's action is not read, so every registered action leads to the same
			// refresh.
			f.adapter.noticeHelper.refresh();
		}
	}
}
