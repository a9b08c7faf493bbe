/*
 * Shows the signed-in account's moods as a pull-to-refresh list read from RosterDao ten at a time.
 * A pull-down runs MoodRefreshTask, which stores the newest moods from MoodApi and re-reads the
 * first page. A pull-up runs MoodLoadTask, which appends the stored moods after the last one
 * shown. onResume starts a pull-down itself when the list is empty or the last refresh was on
 * another day. onDestroy cancels both tasks and nulls moodAdapter, which each task checks before
 * touching the views.
 */
package com.raltarel.civetphone.app.ui;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.config.MessageType;
import com.raltarel.civetphone.data.dao.RosterDao;
import com.raltarel.civetphone.data.helper.MoodHelper;
import com.raltarel.civetphone.data.local.MoodDatabase;
import com.raltarel.civetphone.data.remote.MoodApi;
import com.raltarel.civetphone.log.AppLog;
import com.raltarel.civetphone.model.bean.Mood;
import com.raltarel.civetphone.model.bean.mood.MoodListResult;
import util.DateUtil;
import app.file.FileUtil;
import com.raltarel.civetphone.util.IdentityUtils;
import app.contact.ImageCache;
import app.util.ImageLoader;
import com.raltarel.view.widget.PullToRefreshView;
import com.raltarel.view.widget.ShowMyMoodListView;

import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ShowMyMoodActivity extends BaseTopBarActivity{
	ShowMyMoodListView moodListView;
	com.raltarel.civetphone.app.adapter.common.MoodAdapter moodAdapter;
	List moodList = new ArrayList();
	PullToRefreshView refreshView;
	String todayDate;
	/**
	 * Moods per RosterDao read and per server request.
	 */
	int pageSize = 10;
	String lastMoodId;
	private RosterDao rosterDao;
	private String identityId;
	private MoodHelper moodHelper;
	MoodRefreshTask refreshTask;
	MoodLoadTask loadTask;
	String lastRefreshTime = "";
	String currentTime = "";
	SharedPreferences prefs;
	String loginId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903423);
		this.moodHelper = new MoodHelper();
		this.rosterDao = RosterDao.getInstance(this.context);
		initTopBar(getResources().getString(2131297174));

		this.todayDate = DateUtil.formatNow("yyyyMMdd");
		this.currentTime = DateUtil.formatTime(Calendar.getInstance().getTimeInMillis());

		this.loginId = getLoginConfig().loginId;
		this.identityId = IdentityUtils.buildIdentity(this.loginId, MessageType.domain);
		this.lastRefreshTime = getSliptSwitch().moodRefreshTime;

		this.moodAdapter = new com.raltarel.civetphone.app.adapter.common.MoodAdapter(this);
		this.moodListView = ((ShowMyMoodListView) findViewById(R.id.mood_list));
		this.moodListView.setAdapter(this.moodAdapter);
		this.refreshView = ((PullToRefreshView) findViewById(R.id.mood_refreshview));


		// lastMoodId is still null here, so this reads the first page; it is then set from the
		// first mood.
		this.moodList = this.rosterDao.getMoods(this.lastMoodId, this.pageSize);

		if (this.moodList.size() > 0) {
			this.lastMoodId = ((Mood) this.moodList.get(0)).getMoodId();
		}
		int total = RosterDao.getMoodCount(this.identityId);
		// The stored count for this identity goes to refreshView, and it is set again after each
		// pull-down.
		this.refreshView.setTotalNum(total);

		this.moodAdapter.setData(this.moodList);
		loadMoodImages(null);

		this.refreshView.setOnHeaderRefreshListener(new MoodHeaderRefreshListener(this));

		this.refreshView.setOnFooterRefreshListener(new MoodFooterRefreshListener(this));
	}

	@Override
	protected void onResume() {
		// An empty last-refresh time becomes a fixed early value, so the day comparison below
		// always has a time to work on.
		if ("".equals(this.lastRefreshTime)) {
			this.lastRefreshTime = "2000-01-01 00:00:00";
		}

		// Refreshes when nothing is stored yet, or when the date IdentityUtils.extractDate takes
		// from the last refresh differs from the one in currentTime, which onCreate set.
		if ((this.moodList.size() == 0)
				|| (!IdentityUtils.extractDate(this.lastRefreshTime).equals(
						IdentityUtils.extractDate(this.currentTime)))) {
			this.refreshView.startHeaderRefresh();
		}
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Passed on each focus change, by which time the header has been measured.
		this.refreshView.setmHeaderViewHeightBuffer(this.moodListView.headerView
				.getMeasuredHeight());
	}


	private void loadMoodImages(final String userMoodId) {
		// Today's images sit in a folder named by the yyyyMMdd date under the base path and image
		// directory; the loaded picture reaches the header through MoodImageLoadCallback.
		String imgPath = MessageType.basePath + File.separator
				+ FileUtil.imageDir + File.separator + this.todayDate;
		AppLog.log(3, new Object[] { "sam========================imgPath="
				+ imgPath });

		ImageLoader.loadImages(imgPath,
				this.moodListView.headerView, new MoodImageLoadCallback(this, userMoodId));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		this.moodListView = null;

		this.moodAdapter = null;

		this.moodList = null;

		this.refreshView = null;

		// cancel(true) also interrupts the background thread, and a cancelled task does not run
		// onPostExecute.
		if (this.refreshTask != null) {
			this.refreshTask.cancel(true);
		}

		if (this.loadTask != null) {
			this.loadTask.cancel(true);
		}
		ImageLoader.clearCache();
	}

	/** Pulling the list down fetches the account's newest moods (MoodRefreshTask). */
	static class MoodHeaderRefreshListener implements PullToRefreshView.OnHeaderRefreshListener {
		final ShowMyMoodActivity a;

		MoodHeaderRefreshListener(ShowMyMoodActivity a) {
			this.a = a;
		}

		public void onHeaderRefresh(PullToRefreshView view) {
			a.refreshTask = new MoodRefreshTask(a);
			a.refreshTask.execute();
		}
	}

	/** Pulling it up adds the next stored page (MoodLoadTask). */
	static class MoodFooterRefreshListener implements PullToRefreshView.OnFooterRefreshListener {
		final ShowMyMoodActivity a;

		MoodFooterRefreshListener(ShowMyMoodActivity a) {
			this.a = a;
		}

		public void onFooterRefresh(PullToRefreshView view) {
			a.loadTask = new MoodLoadTask(a);
			a.loadTask.execute();
		}
	}

	/** Stores the account's newest moods from the server and shows the first page again. */
	static class MoodRefreshTask extends AsyncTask<Void, Void, List> {
		final ShowMyMoodActivity a;

		MoodRefreshTask(ShowMyMoodActivity a) {
			this.a = a;
		}

		@Override
		protected List doInBackground(Void... params) {
			// Asks for the first pageSize moods of this identity; a null answer stores nothing,
			// but the stored first page is still read and shown.
			MoodListResult result = new MoodApi(a.context).getMoodList(null, a.identityId, "self", 0, a.pageSize, null, 0);
			if (result != null) {
				MoodDatabase.getInstance(a.context).saveMoods(result.getAddedMoods());
			}
			return a.rosterDao.getMoods(null, a.pageSize);
		}

		@Override
		protected void onPostExecute(List moods) {
			if (a.moodAdapter == null) {
				return;
			}
			// The list is replaced, so the next pull-up continues after the last mood of this
			// fresh page.
			a.moodList = moods;
			a.moodAdapter.setData(moods);
			a.refreshView.setTotalNum(RosterDao.getMoodCount(a.identityId));
			a.refreshView.resetHeader();
		}
	}

	/** The stored moods older than the last one shown, added below it. */
	static class MoodLoadTask extends AsyncTask<Void, Void, List> {
		final ShowMyMoodActivity a;

		MoodLoadTask(ShowMyMoodActivity a) {
			this.a = a;
		}

		@Override
		protected List doInBackground(Void... params) {
			// moodList is null after onDestroy; a task started then returns null.
			List list = a.moodList;
			if (list == null) {
				return null;
			}
			// Starts after the last mood shown; with an empty list the id is null and the first
			// page is read.
			String last = list.isEmpty() ? null : ((Mood) list.get(list.size() - 1)).getMoodId();
			return a.rosterDao.getMoods(last, a.pageSize);
		}

		@Override
		protected void onPostExecute(List older) {
			if (a.moodAdapter == null) {
				return;
			}
			// Appended in place, so moodList grows by up to pageSize entries per pull-up.
			a.moodList.addAll(older);
			a.moodAdapter.setData(a.moodList);
			a.refreshView.resetFooter();
		}
	}

	/** The day's picture loaded goes in the list's header. */
	static class MoodImageLoadCallback implements ImageCache.ImageCallback {
		final ShowMyMoodActivity a;

		MoodImageLoadCallback(ShowMyMoodActivity a, String moodId) {
			this.a = a;
		}

		/**
		 * Both callbacks set the day's image on the header's historyImage unless the screen was
		 * destroyed.
		 */
		public void onDrawableLoaded(Drawable drawable, ImageView imageView, String imagePath) {
			if (a.moodListView != null) {
				a.moodListView.historyImage.setImageDrawable(drawable);
			}
		}

		public void onBitmapLoaded(Bitmap bitmap, ImageView imageView) {
			if (a.moodListView != null) {
				a.moodListView.historyImage.setImageBitmap(bitmap);
			}
		}
	}
}
