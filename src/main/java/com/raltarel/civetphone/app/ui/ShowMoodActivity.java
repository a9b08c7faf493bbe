/*
 * Shows the mood wall in a grid, read one page at a time from ChatStore. Pulling the header
 * fetches the newest moods from MoodApi, saves them through MoodDatabase and rereads the first
 * page; pulling the footer appends the next stored page. Moods still waiting to be sent are read
 * in an AsyncTask and handed to MoodWallService. Background threads report through loadHandler and
 * deleteHandler, both on the main looper, and onDestroy nulls the handlers and adapter so that
 * late results are dropped.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.service.MoodWallService;
import com.raltarel.civetphone.config.AppConfig;
import com.raltarel.civetphone.data.local.MoodDao;
import com.raltarel.civetphone.data.local.MoodDatabase;
import com.raltarel.civetphone.data.remote.MoodApi;
import com.raltarel.civetphone.db.GroupDao;
import app.store.NotificationHelper.NotificationType;
import app.dialog.DialogHelper;
import com.raltarel.civetphone.util.HistoryUtils;
import com.raltarel.civetphone.util.JidUtils;
import com.raltarel.civetphone.model.bean.mood.MoodItem;
import com.raltarel.civetphone.model.bean.mood.MoodListResult;
import com.raltarel.civetphone.util.NetworkUtil;
import app.util.ToastUtil;
import com.raltarel.view.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ShowMoodActivity extends BaseActivity {
	String userId;
	String formattedUserId;
	int screenWidthDp;
	private GridView moodGrid;
	com.raltarel.civetphone.app.adapter.MoodAdapter moodAdapter;
	com.raltarel.civetphone.db.ChatStore moodDbHelper;
	private GroupDao moodDao;
	com.raltarel.civetphone.db.MoodCache moodCache;
	private int page = 0;
	List moods = new ArrayList();
	/**
	 * Rows per page, used for every getMoods call and for the server fetch.
	 */
	int pageSize = 10;
	private int currentPage = 1;
	private int loadedCount = 0;
	private com.raltarel.civetphone.model.bean.Mood selectedMood = null;
	boolean loading = false;
	/**
	 * Ids (String) of moods not yet sent. onCreate fills it, and MoodCacheTask replaces it.
	 */
	private List pendingMoods = new ArrayList();
	private List deletedMoods = new ArrayList();
	DialogHelper dialogHelper;
	Handler loadHandler = new MoodLoadHandler(this);
	PullToRefreshView refreshView;
	SharedPreferences prefs;
	
	

	List replies = null;

	int selectedIndex = -1;
	List comments = null;
	com.raltarel.civetphone.model.bean.mood.MoodComment currentComment = null;

	Handler deleteHandler = new MoodDeleteHandler(this);

	View.OnClickListener commentClickListener = new MoodCommentClickListener(this);

	View.OnClickListener moodClickListener = new MoodClickListener(this);

	public static boolean showAllMoods = true;
    
    String  lastRefreshTime;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onTrimMemory(TRIM_MEMORY_RUNNING_CRITICAL);
		setContentView(R.layout.mood_show_activity);
		initTopBar(getResources().getString(R.string.mood_list_title));
		dialogHelper = new DialogHelper(this);
		moodCache = new com.raltarel.civetphone.db.MoodCache(context);
		lastRefreshTime = super.getSliptSwitch().moodRefreshTime;
		userId = getLoginConfig().userId;
		formattedUserId = JidUtils.formatJid(userId, AppConfig.serverName);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Screen width in dp, rounded. Example: 1080 px at density 3.0 gives 360 dp and one
		// column; 1600 px at density 2.0 gives 800 dp and two columns.
		screenWidthDp = (int) (dm.widthPixels / density + 0.5f);
		moodDbHelper = com.raltarel.civetphone.db.ChatStore.getInstance(context);
		moodDao = GroupDao.getInstance(context);
		pendingMoods = moodDbHelper.getPendingMoods();
		new MoodCacheTask(this, context).execute(new String[0]);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Opening the wall dismisses the notification posted with the civetwall ordinal as its id.
		nm.cancel(NotificationType.civetwall.ordinal());
		// A null key asks for the first page.
		moods = moodDbHelper.getMoods(JidUtils.formatJid(getLoginConfig().userId, AppConfig.serverName), null, pageSize, "all");

		moodAdapter = new com.raltarel.civetphone.app.adapter.MoodAdapter(this, formattedUserId);
		moodGrid = (GridView) super.findViewById(R.id.mood_grid);
		if (screenWidthDp < 500) {
			moodGrid.setNumColumns(1);
		} else {
			moodGrid.setNumColumns(2);
		}
		moodGrid.setAdapter(moodAdapter);
		moodAdapter.setData(moods);

		refreshView = (PullToRefreshView) super.findViewById(R.id.mood_grid_refresh_view);
		refreshView.setOnHeaderRefreshListener(new MoodHeaderRefreshListener(this));
		refreshView.setOnFooterRefreshListener(new MoodFooterRefreshListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reread on every resume, so the grid reflects the store each time the screen returns.
		moods = moodDbHelper.getMoods(JidUtils.formatJid(getLoginConfig().userId, AppConfig.serverName), null, pageSize, "all");
		moodAdapter.setData(moods);
		int num = moodDao.getUnreadCount(6);

		// A refresh starts in three cases: moodDao reports unread entries for 6, the only stored
		// mood has type 0, or the date part (first 10 characters) of now differs from that of
		// lastRefreshTime. lastRefreshTime must therefore hold at least 10 characters.
		if (num > 0 || (moods.size() == 1 && ((com.raltarel.civetphone.model.bean.Mood) moods.get(0)).getType() == 0)||!HistoryUtils.formatTime(Calendar.getInstance().getTimeInMillis()).substring(0, 10).equals(lastRefreshTime.substring(0, 10))) {
			refreshView.startHeaderRefresh();
		}
	}

	/**
	 * Drops the first mood whose id equals moodId; moodId must not be null. The break matters,
	 * because going on with the for-each after a remove can throw ConcurrentModificationException.
	 */
	public final void removeMood(String moodId) {
		if (moods != null && moods.size() > 0) {
			for (Object obj : moods) {
				com.raltarel.civetphone.model.bean.Mood mood = (com.raltarel.civetphone.model.bean.Mood) obj;
				if (moodId.equals(mood.getMoodId())) {
					moods.remove(mood);
					break;
				}
			}
		}

	}

	// 有网络时在后台线程加载，否则通知 loadHandler
	static void requestMoodLoad(ShowMoodActivity activity) {
		if (NetworkUtil.isNetworkAvailable(activity.context)) {
			new Thread(new MoodLoadRunnable(activity)).start();
		} else if (activity.loadHandler != null) {
			// Message 2 makes MoodLoadHandler show the no-network toast and close the header.
			activity.loadHandler.sendEmptyMessage(2);
		}
	}

	// 有网络时在后台线程同步，否则通知 deleteHandler
	static void requestMoodSync(ShowMoodActivity activity) {
		if (NetworkUtil.isNetworkAvailable(activity.context)) {
			new Thread(new MoodSyncRunnable(activity)).start();
		} else {
			activity.deleteHandler.sendEmptyMessage(-2);
		}
	}

	@Override
	protected void onDestroy() {
		// The handlers and runnables test the adapter and handler fields nulled here to drop
		// results that arrive after the screen closed.
		super.onDestroy();
		moodDbHelper.close();
		moodCache.context = null;
		moods = null;
		moodAdapter = null;
		loadHandler.removeCallbacksAndMessages(null);
		loadHandler = null;
		deleteHandler.removeCallbacksAndMessages(null);
		deleteHandler = null;
		unbindDrawables(findViewById(R.id.activity_main));
		com.raltarel.civetphone.model.image.ImageLoader.clearMemoryCache();
		com.raltarel.civetphone.model.image.ImageLoader.clearDiskCache();
		com.raltarel.civetphone.model.image.ImageLoader.clearMemoryCache();
		System.gc();
	}

	/** Pulling the grid down fetches the wall's newest moods. */
	static class MoodHeaderRefreshListener implements PullToRefreshView.OnHeaderRefreshListener {
		final ShowMoodActivity a;

		MoodHeaderRefreshListener(ShowMoodActivity a) {
			this.a = a;
		}

		public void onHeaderRefresh(PullToRefreshView view) {
			requestMoodLoad(a);
		}
	}

	/** Pulling it up adds the next page of stored moods, older than the last one shown. */
	static class MoodFooterRefreshListener implements PullToRefreshView.OnFooterRefreshListener {
		final ShowMoodActivity a;

		MoodFooterRefreshListener(ShowMoodActivity a) {
			this.a = a;
		}

		public void onFooterRefresh(PullToRefreshView view) {
			// The last shown mood's time is the key for the next, older page. With no moods the
			// key is null, and the first page is appended.
			String key = a.moods.isEmpty() ? null : ((MoodItem) a.moods.get(a.moods.size() - 1)).getTime();
			a.moods.addAll(a.moodDbHelper.getMoods(a.formattedUserId, key, a.pageSize, "all"));
			a.moodAdapter.setData(a.moods);
			// The footer resets at once, since the read is synchronous.
			view.resetFooter();
		}
	}

	/** Fetches the wall's newest moods into the store, then tells loadHandler: 1 loaded, 3 failed. */
	static class MoodLoadRunnable implements Runnable {
		final ShowMoodActivity a;

		MoodLoadRunnable(ShowMoodActivity a) {
			this.a = a;
		}

		public void run() {
			// On a null result nothing is saved and 3 is sent, which only closes the header.
			MoodListResult result = new MoodApi(a.context).getMoodList(null, a.formattedUserId, "wall", 0, a.pageSize, null, 0);
			if (result != null) {
				MoodDatabase.getInstance(a.context).saveMoods(result.getLatestMoods());
			}
			Handler handler = a.loadHandler;
			if (handler != null) {
				handler.sendEmptyMessage(result != null ? 1 : 3);
			}
		}
	}

	/** Shows the moods stored after a load (1); 2: no network. The pull's header closes. */
	static class MoodLoadHandler extends Handler {
		final ShowMoodActivity a;

		MoodLoadHandler(ShowMoodActivity a) {
			super(Looper.getMainLooper());
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			if (a.moodAdapter == null) {
				return;
			}
			if (msg.what == 1) {
				// This rereads one first page, so moods appended by footer pulls are replaced.
				a.moods = a.moodDbHelper.getMoods(a.formattedUserId, null, a.pageSize, "all");
				a.moodAdapter.setData(a.moods);
			} else if (msg.what == 2) {
				ToastUtil.show(a.getString(R.string.no_network_connect));
			}
			// Every message, 3 included, closes the pull header.
			a.refreshView.resetHeader();
		}
	}

	/** Reads the moods written while offline; any there are go to the server (requestMoodSync). */
	static class MoodCacheTask extends AsyncTask<String, Void, List> {
		final ShowMoodActivity a;
		final Context context;

		MoodCacheTask(ShowMoodActivity a, Context context) {
			this.a = a;
			this.context = context;
		}

		@Override
		protected List doInBackground(String... params) {
			// Runs off the main thread; onPostExecute below runs on it.
			return com.raltarel.civetphone.db.ChatStore.getInstance(context).getPendingMoods();
		}

		@Override
		protected void onPostExecute(List pending) {
			a.pendingMoods = pending;
			// A null deleteHandler means onDestroy has run, so no sync is started.
			if (!pending.isEmpty() && a.deleteHandler != null) {
				requestMoodSync(a);
			}
		}
	}

	/** Hands each mood still to send to MoodWallService, which also sends the deletions waiting. */
	static class MoodSyncRunnable implements Runnable {
		final ShowMoodActivity a;

		MoodSyncRunnable(ShowMoodActivity a) {
			this.a = a;
		}

		public void run() {
			for (Object id : a.pendingMoods) {
				// Each pending id is looked up in MoodDao and sent as the MoodItemBean extra, with
				// one MoodWallService.start call per id.
				MoodWallService.start(a.context, new Intent().putExtra("MoodItemBean", MoodDao.getInstance(a.context).getMoodItem((String) id)));
			}
			Handler handler = a.deleteHandler;
			if (handler != null) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	/** After a sync (1) the grid shows the store again; -2: no network. */
	static class MoodDeleteHandler extends Handler {
		final ShowMoodActivity a;

		MoodDeleteHandler(ShowMoodActivity a) {
			super(Looper.getMainLooper());
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			// The -2 toast shows whatever the adapter state. Any other code rereads the first
			// page, but only while the screen is alive.
			if (msg.what == -2) {
				ToastUtil.show(a.getString(R.string.no_network_connect));
			} else if (a.moodAdapter != null) {
				a.moods = a.moodDbHelper.getMoods(a.formattedUserId, null, a.pageSize, "all");
				a.moodAdapter.setData(a.moods);
			}
		}
	}

	/** A mood's card opens its detail with its comments (MoodItemDetailActivity). */
	static class MoodClickListener implements View.OnClickListener {
		final ShowMoodActivity a;

		MoodClickListener(ShowMoodActivity a) {
			this.a = a;
		}

		public void onClick(View v) {
			// Views without a MoodItem tag do nothing.
			if (v.getTag() instanceof MoodItem) {
				a.startActivity(new Intent(a, MoodItemDetailActivity.class).putExtra("MoodItemBean", (MoodItem) v.getTag()));
			}
		}
	}

	/** A mood's comments open the same detail. */
	static class MoodCommentClickListener extends MoodClickListener {
		MoodCommentClickListener(ShowMoodActivity a) {
			super(a);
		}
	}
}
