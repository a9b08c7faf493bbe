package com.raltarel.civetphone.app.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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

/**
 * Screen with installed apps in a grid and downloading apps in a list, both inside one
 * GameListView under a pull-to-refresh view.
 */
public class AppManagerActivity extends BaseTopBarActivity{

	private com.raltarel.civetphone.app.adapter.common.GameListAdapter gameListAdapter;
	private GridAdapter gridAdapter;
	
	 AppInfo appInfo;
	
	 ActionSheet progressHelper;
	
	 AppDetailHelper appDetailHelper;
	
	/**缓存*/
	List installedApps=new ArrayList();
	List downloadingApps=new ArrayList();
	List pageList=new ArrayList();
	
	private DownloadFinishReceiver downloadFinishReceiver;
	
	 int pageIndex=0;
	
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
		
		// The grid row shows only when there are installed apps. A null list from the DAO counts
		// as empty.
		if(installedApps!=null&&installedApps.size()>0){
			gameListView.gridLayout.setVisibility(View.VISIBLE);
		}else{
			gameListView.gridLayout.setVisibility(View.GONE);
		}
		
		gameListAdapter=new com.raltarel.civetphone.app.adapter.common.GameListAdapter(this, downloadingApps);
		
		gridAdapter=new GridAdapter(this, this, installedApps);
		
		gameListView.setType(2);
		// Bound to the empty cache first. It is replaced by the DAO's page list further down.
		gameListView.setPageAdapter(pageList);
		gameListView.setGridAdapter(gridAdapter);
		gameListView.setAdapter(gameListAdapter);
		gameListView.setOnItemClickListener(gameItemClickListener);
		gameListView.setOnGridItemClickListener(gridItemClickListener);
		gameListView.setOnGridLongClickListener(gridItemLongClickListener);
		
		
		refreshView=(PullToRefreshView)findViewById(R.id.pulllist_view);
		refreshView.setType(1);
		refreshView.setOnHeaderRefreshListener(new ChipClickListener(this));
		refreshView.setOnFooterRefreshListener(new UiHandler(this));
		// Header refresh starts before the network check, so it runs even when offline.
		refreshView.startHeaderRefresh();
		
		List pageApps = AppDao.getInstance(context).getPageList();
		gameListView.setPageAdapter(pageApps);
		// Remote loading runs on a background thread only when a network is available. Otherwise a
		// toast is shown and the lists keep the DAO data.
		if(NetworkUtil.isNetworkAvailable(context)){
			Thread t=new LoadAppsThread(this);
			t.start();
		}else{
			ToastHelper.show(context.getResources().getString(2131298049));
		}
	}

	@Override
	protected void onResume() {
		// A fresh receiver is registered on every resume and unregistered in onPause, so each
		// foreground period has one registration.
		downloadFinishReceiver = new DownloadFinishReceiver(this, (byte) 0);
		IntentFilter downloadFinishFilter = new IntentFilter();
		downloadFinishFilter.addAction("action_download_finish");
		AppContext.getInstance().registerReceiver(downloadFinishReceiver, downloadFinishFilter);
		// Rebinds the cached lists on each resume, so changes made while paused show up.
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
	
	public final void refreshList(){
		updateLists(installedApps, downloadingApps);
	}
	
	/**
	 * The parameters shadow the fields. Each adapter is rebound only when its list is non-null,
	 * and grid visibility follows the same rule as onCreate.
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

		// Both adapters are dereferenced without null checks, so onCreate must have created them.
		gameListAdapter.release();
		gameListAdapter = null;
		
		gridAdapter.release();
		gridAdapter = null;
		
		handler.removeCallbacks(null);
		
		gameItemClickListener = null;
		gridItemClickListener = null;
		gridItemLongClickListener = null;
		
		refreshView = null;
		
	}
	
	
}
