package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.GameAdapter;
import com.raltarel.civetphone.data.ChatDatabase;
import com.raltarel.civetphone.data.DataManager;
import app.dialog.DialogHelper;
import com.raltarel.civetphone.util.NetworkUtil;
import com.raltarel.civetphone.model.bean.UserBean;
import app.util.ImageLoader;
import com.raltarel.view.widget.GameListView;
import com.raltarel.view.widget.PullToRefreshView;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述：游戏可展开列表
 */
public class GameMainActivity extends BaseActivity {
	GameListView gameListView;
	Context context;
	DialogHelper dialogManager;
	private GameDownloadFinishReceiver receiver;
	private GameAdapter listAdapter;
	private GameGridAdapter gridAdapter;
	ChatDatabase chatDatabase;
	PullToRefreshView refreshView;
	List topItems = new ArrayList();
	List items = new ArrayList();
	private String sortOrder = "newest";
	UserBean currentUser;
	Handler handler = new GameMainHandler(this);
	List pages=new ArrayList();
	int currentPage = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_main);
		dialogManager = new DialogHelper(this);
		context = this;
		initTopBar(getResources().getString(R.string.gamelist_title));
		chatDatabase = new ChatDatabase(this);
		topItems = DataManager.getInstance(this.context).getTopItems(1);
		items = DataManager.getInstance(this.context).getItems(1);
		
		gameListView = (GameListView) findViewById(R.id.game_expand_list);
		 if (topItems != null && topItems.size() > 0)
		 {
		 gameListView.gridHeader.setVisibility(View.VISIBLE);
		 }
		 else
		 {
		 gameListView.gridHeader.setVisibility(View.GONE);
		 } 
		 listAdapter = new GameAdapter(this, items);
		 gridAdapter = new GameGridAdapter(this, this, topItems); 
		 gameListView.setType(1);	 
		 gameListView.setPageAdapter(pages);
		 gameListView.setGridAdapter(gridAdapter); 
		 gameListView.setAdapter(listAdapter); 
		 gameListView.setOnItemClickListener(itemClickListener);
		 gameListView.setOnGridItemClickListener(gridClickListener);
		 gameListView.setOnGridLongClickListener(gridLongClickListener);
		
		 refreshView = (PullToRefreshView) findViewById(R.id.game_refresh_view);
		 refreshView.setType(1);
		
		 refreshView.setOnHeaderRefreshListener(new GameHeaderRefreshListener(this));
		 refreshView.setOnFooterRefreshListener(new GameFooterRefreshListener(this));
		 refreshView.startHeaderRefresh();
		 List list=DataManager.getInstance(this.context).getPages(1);
		 gameListView.setPageAdapter(list);

		
		if (NetworkUtil.isNetworkAvailable(context)) {
			Thread thread = new GameMainLoadThread(this);
			thread.start();
		} else {
			ToastUtil.showToast(context.getResources().getString(R.string.no_network_note));
		}
		
	}

	@Override
	protected void onResume() {
		receiver = new GameDownloadFinishReceiver(this, (byte) 0);
		// 创建IntentFilter
		IntentFilter filter = new IntentFilter();
		// 指定 BroadcastReceiver 监听的Action
		filter.addAction("action_download_finish");
		// 注册接收器
		AppContext.a().registerReceiver(receiver, filter);
		refreshData();
		super.onResume();
	}
	@Override
	protected void onPause() {
		if (receiver != null)
			AppContext.a().unregisterReceiver(receiver);
		super.onPause();
	}
	public final void refreshData() {
		updateViews(topItems, items);
	}
	/**
	 * 如果有新数据则更新页面ui
	 * @param newTopItems
	 * @param newItems
	 */
	private void updateViews(List newTopItems, List newItems) { //热门游戏
		if (newTopItems != null && gridAdapter != null) {
			gridAdapter.setData(newTopItems);
			gameListView.setGridAdapter(gridAdapter);
		} 
		if (newItems != null && listAdapter != null) {
			listAdapter.setData(newItems);
			gameListView.setAdapter(listAdapter);
		}  

		if (newTopItems != null && newTopItems.size() > 0) {
			gameListView.gridHeader.setVisibility(View.VISIBLE);
		} else {
			gameListView.gridHeader.setVisibility(View.GONE);
		}
	}

	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialogManager = null;
		chatDatabase = null;
		listAdapter.release();
		listAdapter = null;
		gridAdapter.release();
		gridAdapter = null;
		refreshView = null;
		items = null;
		topItems = null;
		handler.removeCallbacks(null);
		itemClickListener = null;
		gridClickListener = null;
		gridLongClickListener = null;

		ImageLoader.clearCache();
		releaseViews(findViewById(R.id.activity_main));
		System.gc();
	}

	private AdapterView.OnItemClickListener itemClickListener=new GameItemClickListener(this);
	 
	  private AdapterView.OnItemClickListener gridClickListener = new GameGridItemClickListener(this);

	  private AdapterView.OnItemLongClickListener gridLongClickListener = new GameGridItemLongClickListener(this);
	  View.OnClickListener topClickListener = new GameTopClickListener(this);

	  View.OnClickListener tabClickListener = new GameTabClickListener(this);

	  View.OnClickListener moreClickListener = new GameMoreClickListener(this);
	
	
	
}
