/*
 * Shows the games page: a grid of top games above a list of games, both read from DataManager for
 * type 1, inside a pull-to-refresh view. onCreate binds the stored data, then, with a network,
 * starts GameMainLoadThread. That thread asks AppDetailHelper to fetch games and posts 1 or 0 to
 * GameMainHandler on the main looper. showStored is the one path that rereads top items, items and
 * pages and pushes them to the views. The handler, the download-finish receiver and pulling down
 * all use it. The receiver lives from onResume to onPause, and onDestroy drops adapters, views and
 * pending messages.
 */
package com.raltarel.civetphone.app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.GameAdapter;
import com.raltarel.civetphone.data.ChatDatabase;
import com.raltarel.civetphone.data.DataManager;
import com.raltarel.civetphone.data.helper.AppDetailHelper;
import com.raltarel.civetphone.app.fragment.GameDetailFragmentActivity;
import com.raltarel.civetphone.model.bean.AppInfo;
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
	/**
	 * Reassigned by showStored; refreshData passes the current pair to updateViews, so these two
	 * fields hold what the screen should show.
	 */
	List topItems = new ArrayList();
	List items = new ArrayList();
	private String sortOrder = "newest";
	UserBean currentUser;
	/**
	 * Field initializers run when the activity object is built, before onCreate, so this handler
	 * and the click listeners declared further down already exist when onCreate wires them.
	 */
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
		 // The grid header is shown only when there is at least one top game; null or empty hides
		 // it, and updateViews repeats the same rule after each refresh.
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
		 // Puts the pull view into its refreshing state while the stored data and load settle;
		 // resetHeader in showStored ends it.
		 refreshView.startHeaderRefresh();
		 List list=DataManager.getInstance(this.context).getPages(1);
		 gameListView.setPageAdapter(list);

		
		// Without a network no load thread starts, so the screen keeps the stored games and the
		// pull view gets no result message from a load.
		if (NetworkUtil.isNetworkAvailable(context)) {
			Thread thread = new GameMainLoadThread(this);
			thread.start();
		} else {
			ToastUtil.showToast(context.getResources().getString(R.string.no_network_note));
		}
		
	}

	@Override
	protected void onResume() {
		// A new receiver is made on each resume and removed in onPause, so download events only
		// update the screen while it is visible.
		receiver = new GameDownloadFinishReceiver(this, (byte) 0);
		// 创建IntentFilter
		IntentFilter filter = new IntentFilter();
		// 指定 BroadcastReceiver 监听的Action
		filter.addAction("action_download_finish");
		// 注册接收器
		AppContext.getInstance().registerReceiver(receiver, filter);
		refreshData();
		super.onResume();
	}
	@Override
	protected void onPause() {
		if (receiver != null)
			AppContext.getInstance().unregisterReceiver(receiver);
		super.onPause();
	}
	public final void refreshData() {
		// Pushes whatever topItems and items hold now and reads no storage; callers wanting fresh
		// data go through showStored.
		updateViews(topItems, items);
	}
	/**
	 * 如果有新数据则更新页面ui
	 * @param newTopItems
	 * @param newItems
	 */
	private void updateViews(List newTopItems, List newItems) { //热门游戏
		// A null list leaves its adapter as it was. After setData the adapter is set on the view
		// again so the view rebinds. Example: an empty, non-null top list empties the grid and
		// hides its header.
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
		// Each adapter is released before its reference is cleared; after this refreshData must
		// not run, since both adapters are null.
		listAdapter.release();
		listAdapter = null;
		gridAdapter.release();
		gridAdapter = null;
		refreshView = null;
		items = null;
		topItems = null;
		// Drops any load result still queued, so handleMessage does not run against the cleared
		// fields.
		handler.removeCallbacksAndMessages(null);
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
	
	
	
	/** The installed games in the grid: one name a cell. */
	static class GameGridAdapter extends GameAdapter {
		GameGridAdapter(Context context, Activity host, List items) {
			super(context, items);
			// Reuses GameAdapter's rows with the platform's one-line text layout, so each grid
			// cell is a single text line.
			rowLayout = android.R.layout.simple_list_item_1;
		}
	}

	/** Loads the games the server offers and keeps them; tells the handler 1 when done, 0 when it failed. */
	static class GameMainLoadThread extends Thread {
		final GameMainActivity a;

		GameMainLoadThread(GameMainActivity a) {
			this.a = a;
		}

		@Override
		public void run() {
			// The boolean from loadApps becomes msg.what: 1 for success, 0 for failure.
			a.handler.sendEmptyMessage(new AppDetailHelper().loadApps(a.context, 1) ? 1 : 0);
		}
	}

	/** After a load, shows the stored games again; a failed load says so. */
	static class GameMainHandler extends Handler {
		final GameMainActivity a;

		GameMainHandler(GameMainActivity a) {
			super(Looper.getMainLooper());
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			// onDestroy nulls refreshView, so a result sent after the activity is destroyed is
			// ignored here.
			if (a.refreshView == null) {
				return;
			}
			if (msg.what == 0) {
				ToastUtil.showToast(a.getResources().getString(R.string.connection_failed));
			}
			// Runs for both codes, so a failed load still shows the games kept from before.
			showStored(a);
		}

		/**
		 * Static so the receiver and the pull listener can share it. The fields are reread before
		 * refreshData pushes them, and resetHeader ends the pull state last.
		 */
		static void showStored(GameMainActivity a) {
			a.topItems = DataManager.getInstance(a.context).getTopItems(1);
			a.items = DataManager.getInstance(a.context).getItems(1);
			a.gameListView.setPageAdapter(DataManager.getInstance(a.context).getPages(1));
			a.refreshData();
			a.refreshView.resetHeader();
		}
	}

	/** A finished download changes what is installed: the stored games are shown again. */
	static class GameDownloadFinishReceiver extends BroadcastReceiver {
		final GameMainActivity a;

		GameDownloadFinishReceiver(GameMainActivity a, byte unused) {
			this.a = a;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			GameMainHandler.showStored(a);
		}
	}

	/** Pulling the list down shows the stored games again. */
	static class GameHeaderRefreshListener implements PullToRefreshView.OnHeaderRefreshListener {
		final GameMainActivity a;

		GameHeaderRefreshListener(GameMainActivity a) {
			this.a = a;
		}

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			GameMainHandler.showStored(a);
		}
	}

	/** The whole list is shown at once: pulling up ends at once. */
	static class GameFooterRefreshListener implements PullToRefreshView.OnFooterRefreshListener {
		GameFooterRefreshListener(GameMainActivity a) {
		}

		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			view.resetFooter();
		}
	}

	/** A game of the list or the grid opens its detail screen. */
	static class GameItemClickListener implements AdapterView.OnItemClickListener {
		final Activity a;

		GameItemClickListener(Activity a) {
			this.a = a;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapters hold AppInfo objects; pkgName, appId and appType travel to the detail
			// screen as the extras pkgName, appId and detailType.
			AppInfo app = (AppInfo) parent.getItemAtPosition(position);
			a.startActivity(new Intent(a, GameDetailFragmentActivity.class).putExtra("pkgName", app.pkgName)
					.putExtra("appId", app.appId).putExtra("detailType", app.appType));
		}
	}

	/**
	 * Gives the grid the same open-detail behaviour as the list.
	 */
	static class GameGridItemClickListener extends GameItemClickListener {
		GameGridItemClickListener(Activity a) {
			super(a);
		}
	}

	/** A long press on an installed game asks the system to uninstall it. */
	static class GameGridItemLongClickListener implements AdapterView.OnItemLongClickListener {
		final Activity a;

		GameGridItemLongClickListener(Activity a) {
			this.a = a;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			AppInfo app = (AppInfo) parent.getItemAtPosition(position);
			a.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.pkgName)));
			// True marks the long press as handled, so the item click does not also open the
			// detail screen.
			return true;
		}
	}

	/** The download manager of the games. */
	static class GameTopClickListener implements View.OnClickListener {
		final Activity a;

		GameTopClickListener(Activity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.startActivity(new Intent(a, DownManagerActivity.class));
		}
	}

	/** The app manager. */
	static class GameTabClickListener extends GameTopClickListener {
		GameTabClickListener(Activity a) {
			super(a);
		}

		@Override
		public void onClick(View v) {
			a.startActivity(new Intent(a, AppManagerActivity.class));
		}
	}

	/** The whole list of the games. */
	static class GameMoreClickListener extends GameTopClickListener {
		GameMoreClickListener(Activity a) {
			super(a);
		}

		@Override
		public void onClick(View v) {
			a.startActivity(new Intent(a, GameListActivity.class));
		}
	}
}
