/*
 * Lists the stored games and refreshes them from the server once when the screen opens. onCreate
 * reads the stored games through loadData and binds them to the adapter. If the network is up, it
 * shows a wait dialog and runs GameListLoadRunnable on a new thread. That thread hands its result
 * to one of two main-looper handlers, and both close the dialog, reread the stored games and pass
 * them to the adapter. A receiver on the application context does the same reread whenever its
 * action arrives, from onStart until onDestroy.
 */
package com.raltarel.civetphone.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.GameAdapter;
import com.raltarel.civetphone.data.ChatDatabase;
import com.raltarel.civetphone.data.DataManager;
import com.raltarel.civetphone.data.DownloadManager;
import com.raltarel.civetphone.data.helper.AppDetailHelper;
import app.dialog.DialogHelper;
import com.raltarel.civetphone.util.NetworkUtil;
import com.raltarel.civetphone.view.widget.ProgressDialog2;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class GameListActivity extends BaseActivity{
	private ListView listView;
	ChatDatabase chatDatabase;
	/**
	 * loadData replaces this with the list DataManager returns; the adapter only learns of a new
	 * list through setData.
	 */
	List games=new ArrayList();
	private List gameItems;
	GameAdapter adapter;
	DialogHelper dialogManager;
	private GameListBroadcastReceiver receiver;
	
	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread even though the load thread
	 * sends to it.
	 */
	private Handler uiHandler = new GameListUiHandler(this);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_list);
		dialogManager = new DialogHelper(this);
		initTopBar(getResources().getString(R.string.gamelist_title));
		chatDatabase = new ChatDatabase(this);
		// Must run before the adapter is built, so the adapter starts with the stored games
		// instead of the empty initial list.
		loadData();
		listView =(ListView) findViewById(R.id.game_list);
		
		adapter =new GameAdapter(this, games);
		listView.setAdapter(adapter);
		if(NetworkUtil.isNetworkAvailable(this)){
			ProgressDialog2 progressDialog=new ProgressDialog2(activityContext);
			progressDialog.setCenterProgressDialog("");
			dialogManager.showDialog(progressDialog);
			Thread thread =new Thread(new GameListLoadRunnable(this));
			
			thread.start();
		}else{
			ToastUtil.showToast(getResources().getString(R.string.check_connection));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();	
	}
	
	final Handler messageHandler = new GameListMessageHandler(this);

	
	final void loadData() {
		DownloadManager download = DownloadManager.getInstance(this);
		DataManager dataManager = DataManager.getInstance(this);
		games = dataManager.getGames();

		gameItems = download.getFinishedDownloads();
		 
	}
	
	@Override
	protected void onStart() {
		
		// 注册一个BroadcastReceiver
		if (receiver != null) {
			AppContext.getInstance().unregisterReceiver(receiver);
		}
		receiver = new GameListBroadcastReceiver(this);
		// 创建IntentFilter
		IntentFilter filter = new IntentFilter();
		// 指定 BroadcastReceiver 监听的Action
		filter.addAction("android.intent.action.MY_BROADCAST");
		// 注册接收器
		AppContext.getInstance().registerReceiver(receiver, filter);


		super.onStart();
	}

	/**
	 * 当Activity销毁时,释放BroadcastReceiver
	 */
	@Override
	protected void onDestroy() {
		// The receiver is held by the application context, not this activity, so it must be
		// removed here or it outlives the screen.
		if (receiver != null) {
			AppContext.getInstance().unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/** Loads the games the server offers and keeps them; the list is read again either way. */
	static class GameListLoadRunnable implements Runnable {
		final GameListActivity a;

		GameListLoadRunnable(GameListActivity a) {
			this.a = a;
		}

		@Override
		public void run() {
			(new AppDetailHelper().loadApps(a, 1) ? a.uiHandler : a.messageHandler).sendEmptyMessage(1);
		}
	}

	/** After a load: the stored games are listed again and the waiting notice goes. */
	static class GameListUiHandler extends Handler {
		final GameListActivity a;

		GameListUiHandler(GameListActivity a) {
			super(Looper.getMainLooper());
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			a.dialogManager.dismiss();
			a.loadData();
			a.adapter.setData(a.games);
		}
	}

	/** A load that failed says so, and the stored games stay. */
	static class GameListMessageHandler extends GameListUiHandler {
		GameListMessageHandler(GameListActivity a) {
			super(a);
		}

		@Override
		public void handleMessage(Message msg) {
			ToastUtil.showToast(a.getResources().getString(R.string.connection_failed));
			// The parent step closes the dialog and rereads the stored games, so a failed load
			// still shows what was kept before.
			super.handleMessage(msg);
		}
	}

	/** A change of the games elsewhere lists them again. */
	static class GameListBroadcastReceiver extends BroadcastReceiver {
		final GameListActivity a;

		GameListBroadcastReceiver(GameListActivity a) {
			this.a = a;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			a.loadData();
			// Assigning games alone would leave the adapter on the old list; setData gives it the
			// new one.
			a.adapter.setData(a.games);
		}
	}
}
