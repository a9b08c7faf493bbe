/*
 * Shows the apps the store keeps on the device: installed apps in a grid above the list of
 * downloads, plus a page list, all read through AppDao. onCreate fills the views from the stored
 * lists. When the network is up, LoadAppsThread then calls AppDetailHelper.loadApps off the main
 * thread, and AppManagerHandler re-reads the store on the main looper once that call answers. A
 * pull-down, a finished-download broadcast and the handler all end in
 * AppManagerHandler.showStored, which swaps the cached lists and calls refreshList. The download
 * receiver is registered in onResume and dropped in onPause, and onDestroy nulls refreshView,
 * which later handler messages check before touching views.
 */
package com.raltarel.civetphone.app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.data.dao.AppDao;
import com.raltarel.civetphone.data.helper.AppDetailHelper;
import com.raltarel.civetphone.model.bean.AppInfo;
import com.raltarel.civetphone.util.ActionSheet;
import com.raltarel.civetphone.util.NetworkUtil;
import util.ToastHelper;
import com.raltarel.view.widget.GameListView;
import com.raltarel.view.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class AppManagerActivity extends BaseTopBarActivity{

	private com.raltarel.civetphone.app.adapter.common.GameListAdapter gameListAdapter;
	private GridAdapter gridAdapter;
	
	 AppInfo appInfo;
	
	 ActionSheet progressHelper;
	
	 AppDetailHelper appDetailHelper;
	
	/**缓存*/
	List installedApps=new ArrayList();
	/**
	 * These lists are replaced whole, not edited, whenever showStored re-reads AppDao; pageList
	 * stays empty, and onCreate soon sets AppDao's page list in its place.
	 */
	List downloadingApps=new ArrayList();
	List pageList=new ArrayList();
	
	private DownloadFinishReceiver downloadFinishReceiver;
	
	 int pageIndex=0;
	
	 /**
	  * Bound to the main looper, so the results LoadAppsThread posts update views on the UI
	  * thread.
	  */
	 Handler handler = new AppManagerHandler(this);
	 GameListView gameListView;
	 PullToRefreshView refreshView;

	private AdapterView.OnItemClickListener gameItemClickListener=new GameItemClickListener(this);

	private AdapterView.OnItemClickListener gridItemClickListener=new GridItemClickListener(this);

	private AdapterView.OnItemLongClickListener gridItemLongClickListener=new GridItemLongClickListener(this);

	View.OnClickListener contactSyncListener=new ContactSyncTask(this);

	View.OnClickListener appClickListener=new AppClickListener(this);
	
	View.OnClickListener searchTouchListener=new SearchTouchListener(this);
	
	

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(2130903223);

		progressHelper=new ActionSheet(this);

		initTopBar(context.getResources().getString(2131297578));

		//初始化管理类
		appDetailHelper=new AppDetailHelper();
		
		installedApps=AppDao.getInstance(context).getInstalledApps();
		downloadingApps = AppDao.getInstance(context).getDownloadingApps();
		
		gameListView=(GameListView)findViewById(R.id.gamelistview);
		
		// The grid is shown only when at least one installed app is stored; an empty or null list
		// hides it, the same rule updateLists applies later.
		if(installedApps!=null&&installedApps.size()>0){
			gameListView.gridLayout.setVisibility(View.VISIBLE);
		}else{
			gameListView.gridLayout.setVisibility(View.GONE);
		}
		
		gameListAdapter=new com.raltarel.civetphone.app.adapter.common.GameListAdapter(this, downloadingApps);
		
		gridAdapter=new GridAdapter(this, this, installedApps);
		
		gameListView.setType(2);
		// pageList is empty here; the page list read from AppDao a few steps below replaces it.
		gameListView.setPageAdapter(pageList);
		gameListView.setGridAdapter(gridAdapter);
		gameListView.setAdapter(gameListAdapter);
		gameListView.setOnItemClickListener(gameItemClickListener);
		gameListView.setOnGridItemClickListener(gridItemClickListener);
		gameListView.setOnGridLongClickListener(gridItemLongClickListener);
		
		
		refreshView=(PullToRefreshView)findViewById(R.id.pulllist_view);
		refreshView.setType(1);
		// A pull-down re-reads the stored lists without touching the network; a pull-up ends at
		// once because everything is already on screen.
		refreshView.setOnHeaderRefreshListener(new ChipClickListener(this));
		refreshView.setOnFooterRefreshListener(new UiHandler(this));
		refreshView.startHeaderRefresh();
		
		List pageApps = AppDao.getInstance(context).getPageList();
		gameListView.setPageAdapter(pageApps);
		// Without a network only the stored lists are shown and a toast says so; with one, the
		// load runs on its own thread and its outcome reaches AppManagerHandler.
		if(NetworkUtil.isNetworkAvailable(context)){
			Thread t=new LoadAppsThread(this);
			t.start();
		}else{
			ToastHelper.show(context.getResources().getString(2131298049));
		}
	}

	@Override
	protected void onResume() {
		// A new receiver is made on each resume and registered on the application context, so each
		// onResume pairs with the unregister in onPause.
		downloadFinishReceiver = new DownloadFinishReceiver(this, (byte) 0);
		IntentFilter downloadFinishFilter = new IntentFilter();
		downloadFinishFilter.addAction("action_download_finish");
		AppContext.getInstance().registerReceiver(downloadFinishReceiver, downloadFinishFilter);
		// Re-applies the cached lists and the grid's visibility each time the screen comes back.
		refreshList();
		super.onResume();
	};
	
	@Override
	protected void onPause() {
		if (downloadFinishReceiver != null) {
			AppContext.getInstance().unregisterReceiver(downloadFinishReceiver);
		}
		super.onPause();
	}
	
	/**
	 * Hands the current field lists to updateLists; callers that want fresh data, such as
	 * showStored, assign the fields from AppDao first.
	 */
	public final void refreshList(){
		updateLists(installedApps, downloadingApps);
	}
	
	/**
	 * The parameters shadow the fields. A null list leaves its adapter as it was, while the grid
	 * follows the installed list: shown for one or more apps, hidden for none or null.
	 */
	private void updateLists(List installedApps, List downloadingApps) {
		if (installedApps != null && gridAdapter != null) {
			gridAdapter.setData(installedApps);
			gameListView.setGridAdapter(gridAdapter);
		}
		if (downloadingApps != null) {
			gameListAdapter.setData(downloadingApps);
			gameListView.setAdapter(gameListAdapter);
		}
		
		if(installedApps!=null&&installedApps.size()>0){
			gameListView.gridLayout.setVisibility(View.VISIBLE);
		}else{
			gameListView.gridLayout.setVisibility(View.GONE);
		}
	 }
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressHelper=null;
		appDetailHelper=null;

		installedApps=null;
		downloadingApps=null;

		// Releases both adapters and drops pending handler messages; refreshView is nulled last,
		// and AppManagerHandler returns early when it sees null, which covers a load that answers
		// after this point.
		gameListAdapter.release();
		gameListAdapter = null;
		
		gridAdapter.release();
		gridAdapter = null;
		
		handler.removeCallbacksAndMessages(null);
		
		gameItemClickListener = null;
		gridItemClickListener = null;
		gridItemLongClickListener = null;
		
		refreshView = null;
		
	}
	
	
	/** The installed apps in the grid: one name a cell. */
	static class GridAdapter extends GameMainActivity.GameGridAdapter {
		GridAdapter(Context context, Activity host, List items) {
			super(context, host, items);
		}
	}

	/** Loads the apps the server offers and keeps them; tells the handler 1 when done, 0 when it failed. */
	static class LoadAppsThread extends Thread {
		/**
		 * Posts 1 if the load succeeds and 0 if it fails or appDetailHelper is already null after
		 * onDestroy; the handler shows the store either way.
		 */
		final AppManagerActivity a;

		LoadAppsThread(AppManagerActivity a) {
			this.a = a;
		}

		@Override
		public void run() {
			a.handler.sendEmptyMessage(a.appDetailHelper != null && a.appDetailHelper.loadApps(a.context, 2) ? 1 : 0);
		}
	}

	/** After a load, shows the stored apps again; a failed load says so. */
	static class AppManagerHandler extends Handler {
		final AppManagerActivity a;

		AppManagerHandler(AppManagerActivity a) {
			super(Looper.getMainLooper());
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			if (a.refreshView == null) {
				return;
			}
			if (msg.what == 0) {
				ToastHelper.show(a.getResources().getString(R.string.connection_failed));
			}
			showStored(a);
		}

		/**
		 * Re-reads the installed, downloading and page lists from AppDao, refreshes the adapters
		 * and closes the pull-down header; the handler, the header listener and the download
		 * receiver all call it on the main thread.
		 */
		static void showStored(AppManagerActivity a) {
			a.installedApps = AppDao.getInstance(a.context).getInstalledApps();
			a.downloadingApps = AppDao.getInstance(a.context).getDownloadingApps();
			a.gameListView.setPageAdapter(AppDao.getInstance(a.context).getPageList());
			a.refreshList();
			a.refreshView.resetHeader();
		}
	}

	/** A finished download changes what is installed: the stored apps are shown again. */
	static class DownloadFinishReceiver extends BroadcastReceiver {
		final AppManagerActivity a;

		DownloadFinishReceiver(AppManagerActivity a, byte unused) {
			this.a = a;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			AppManagerHandler.showStored(a);
		}
	}

	/** Pulling the list down shows the stored apps again. */
	static class ChipClickListener implements PullToRefreshView.OnHeaderRefreshListener {
		final AppManagerActivity a;

		ChipClickListener(AppManagerActivity a) {
			this.a = a;
		}

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			AppManagerHandler.showStored(a);
		}
	}

	/** The whole list is shown at once: pulling up ends at once. */
	static class UiHandler implements PullToRefreshView.OnFooterRefreshListener {
		UiHandler(AppManagerActivity a) {
		}

		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			view.resetFooter();
		}
	}

	/** An app opens its detail screen. */
	static class GameItemClickListener extends GameMainActivity.GameItemClickListener {
		GameItemClickListener(Activity a) {
			super(a);
		}
	}

	/**
	 * Grid taps use the same item handler as the download list.
	 */
	static class GridItemClickListener extends GameMainActivity.GameItemClickListener {
		GridItemClickListener(Activity a) {
			super(a);
		}
	}

	/** A long press on an installed app asks the system to uninstall it. */
	static class GridItemLongClickListener extends GameMainActivity.GameGridItemLongClickListener {
		GridItemLongClickListener(Activity a) {
			super(a);
		}
	}

	/** Loads the apps from the server again. */
	static class ContactSyncTask implements View.OnClickListener {
		final AppManagerActivity a;

		ContactSyncTask(AppManagerActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Each click starts its own thread, so quick repeated clicks run several loads, each
			// posting its own result to the handler.
			new LoadAppsThread(a).start();
		}
	}

	/**
	 * Behaves exactly as ContactSyncTask: a click reloads the apps from the server.
	 */
	static class SearchTouchListener extends ContactSyncTask {
		SearchTouchListener(AppManagerActivity a) {
			super(a);
		}
	}

	/** The download manager. */
	static class AppClickListener extends GameMainActivity.GameTopClickListener {
		AppClickListener(Activity a) {
			super(a);
		}
	}
}
