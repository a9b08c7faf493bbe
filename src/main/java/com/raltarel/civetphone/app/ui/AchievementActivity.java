/*
 * Shows the user's achievements and a star total, first from the local AchievementStore cache and
 * then from the server. onCreate builds the views and calls loadData, which fills the shared stars
 * and achievements lists from the cache and, when a network connection is available, starts
 * SyncTask behind a progress dialog. SyncTask fetches stars and achievements off the UI thread and
 * replaces the cached copies when the server returns non-empty lists. Back on the UI thread it
 * reloads the list from the store and updates the star rate. onDestroy cancels the task and clears
 * the fields it shares with the activity.
 */
package com.raltarel.civetphone.app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.achievement.AchievementAdapter;
import com.raltarel.civetphone.data.dao.AchievementStore;
import com.raltarel.civetphone.data.service.AchievementApi;
import com.raltarel.civetphone.model.bean.Achievement;
import com.raltarel.civetphone.model.bean.AchievedStar;
import com.raltarel.civetphone.model.request.RequestParams;
import app.dialog.DialogHelper;
import app.util.ImageLoader;
import com.raltarel.civetphone.util.NetworkUtil;
import com.raltarel.view.widget.ToastUtil2;

import java.util.ArrayList;
import java.util.List;

public class AchievementActivity extends BaseActivity{

	public static final int ACHIEVED_STAR_COUNT = 3;

	private AchievementStore store;
	/**
	 * Cached stars; the id of the first entry is sent to the server as the existing version.
	 */
	private List<AchievedStar> stars;
	/**
	 * The adapter is built on this list object, and handleSyncResult refills it in place instead
	 * of replacing it.
	 */
	private List<Achievement> achievements;
	/**
	 * Kept so that onDestroy can cancel a sync that is still running.
	 */
	private AchievementActivity.SyncTask syncTask = null;
	private AchievementAdapter adapter;
	private DialogHelper loadingDialog;
	private ListView listView;
	public TextView achievedStarRateTv;

	private LinearLayout emptyLayout;
	private ImageView emptyImage;
	private TextView topTitleTv;
	private LinearLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.achievement_layout);
		initTopBar(getResources().getString(R.string.icon_achievement));
		loadingDialog = new DialogHelper(this);
		// initViews must run before loadData, which sets the adapter on listView and toggles the
		// layouts that initViews looks up.
		initViews();
		loadData();
	}

	private void showProgress(String msg) {
		loadingDialog.show("", msg, null, false);
	}

	private void hideProgress() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}


	private void initViews(){
		listView = (ListView) findViewById(R.id.achievement_listView);
		achievedStarRateTv = (TextView) findViewById(R.id.achieved_star_rate); 			//星级比率显示信息
		contentLayout=(LinearLayout)findViewById(R.id.achievement_layout);
		emptyLayout=(LinearLayout)findViewById(R.id.empty_show);
		emptyImage=(ImageView)findViewById(R.id.empty_image);
		topTitleTv=(TextView)findViewById(R.id.thost_top);

		// Theme indexes 0, 1 and 2 each load the same empty-state drawable; any other index leaves
		// the image as laid out.
		if (AppContext.themeIndex == 0) {
			ImageLoader.display(R.drawable.no_group_save_incontacter, emptyImage, context);
		} else if (AppContext.themeIndex == 1) {
			ImageLoader.display(R.drawable.no_group_save_incontacter, emptyImage, context);
		} else if (AppContext.themeIndex == 2) {
			ImageLoader.display(R.drawable.no_group_save_incontacter, emptyImage, context);
		}
		topTitleTv.setText(getResources().getString(R.string.no_achievement));
	}

	private void loadData() {

		store = AchievementStore.getInstance(context);
		achievements =  new ArrayList<>();
		stars = new ArrayList<>();

		List<AchievedStar> cachedStars = store.getStars();
		stars.addAll(cachedStars);
		// Achievements are read from the cache only when cached stars exist; with no stars the
		// list stays empty and the empty layout is shown.
		if (stars != null && stars.size() > 0){
			// only set achieve state when local stars data exist
			List<Achievement> cachedAchievements = store.getAchievements();
			achievements.addAll(cachedAchievements);

			applyAchievementStates(achievements);
		}

		adapter = new AchievementAdapter(this, achievements);
		listView.setAdapter(adapter);

		if (achievements!=null&&achievements.size()>0){
			emptyLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		}
		// Without a network connection only cached data is shown and no progress dialog opens.
		if (NetworkUtil.isNetworkAvailable(context)) {
			showProgress(getResources().getString(R.string.wait));
			syncTask = new AchievementActivity.SyncTask();
			syncTask.execute(new String[0]);
		} else {
			ToastUtil2.show(getResources().getString(R.string.check_connection));
		}



	}

	public void updateStarRate() {
		// Sums over the achievement list: two achievements with 1 and 2 arrived stars, each with 3
		// stored stars, show the arrived label followed by 3/6.
		int arrivedStars = 0;																//已获得的星数
		int allStars = 0;																	//全部星数
		for(int i = 0; i < achievements.size(); i++) {
			arrivedStars += achievements.get(i).getArrivedStars();
			// The total counts the stars the store holds for each achievement, so it is not a
			// fixed number per achievement.
			allStars += AchievementStore.getInstance(context).getStarsFor(achievements.get(i)).size();
		}
		achievedStarRateTv.setText(getResources().getString(R.string.arrived_achievement) + arrivedStars + "/" + allStars);
	}

	private void applyAchievementStates(List<Achievement> achievements) {
		for(int i = 0; i < achievements.size(); i++) {
			Achievement achievement = achievements.get(i);
			int achievementId = achievement.getId();
			achievement.setId(achievementId);

		}
	}

	/**
	 * An inner, non-static class, so it reads and writes the activity's stars, achievements,
	 * store, adapter and views directly.
	 */
	public class SyncTask extends AsyncTask<String, String, String> {
		private AchievementApi api = null;
		List<AchievedStar> remoteStars = null;
		List<Achievement> remoteAchievements = null;

		public SyncTask() {
			//从服务器获取成就数据
			api = new AchievementApi(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return syncInBackground(params);
		};

		protected String syncInBackground(String... params) {
			if (this.isCancelled()) {
				return null;
			}

			// The first cached star's id is sent as the version; when there is no cache, 1 is
			// sent.
			if (stars != null && stars.size() > 0) {
				int starExistingVersion = stars.get(0).getId();
				remoteStars = api.fetchStars(new RequestParams(), starExistingVersion);
				// A null result from either fetch is reported as "ERROR_NET", and nothing in the
				// store is changed.
				if (remoteStars == null)
					return "ERROR_NET";
			}
			else {
				remoteStars = api.fetchStars(new RequestParams(), 1);
				if (remoteStars == null)
					return "ERROR_NET";
			}

			remoteAchievements = api.fetchAchievements(new RequestParams(), getLoginConfig().getUserId());
			if (remoteAchievements == null)
				return "ERROR_NET";

			// Checked again after the network calls, so a cancelled task returns before it
			// rewrites the store.
			if (this.isCancelled()) {
				return null;
			}

			// Each cache is cleared and rewritten only when the server sent a non-empty list, so
			// an empty response keeps the old cached data.
			if (remoteStars != null && remoteStars.size() > 0) {
				store.clearStars();
				store.saveStars(remoteStars);
			}

			if (remoteAchievements != null && remoteAchievements.size() > 0) {
				store.clearAchievements();
				store.saveAchievements(remoteAchievements);
			}

			return "success";
		}

		@Override
		protected void onPostExecute(String result) {
			handleSyncResult(result);
		}

		protected void handleSyncResult(String result) {
			super.onPostExecute(result);
			// AsyncTask does not deliver onPostExecute for a cancelled task; this check also
			// covers direct calls of handleSyncResult.
			if (this.isCancelled()) {
				return;
			}

			// Runs for both success and ERROR_NET, so the dialog opened in loadData closes either
			// way.
			hideProgress();

			if ("success".equals(result)) {

				List<Achievement> localAchievements = store
						.getAchievements();
				List<AchievedStar> localStars = store.getStars();

				// The list is reloaded from the store, not from remoteAchievements, and only when
				// stored stars exist, which is the same rule loadData uses.
				if (localStars != null && localStars.size() > 0) {
					achievements.clear();
					achievements.addAll(localAchievements);
					applyAchievementStates(achievements);
					// Setting the adapter again and notifying it redraws the rows from the
					// refilled list.
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					updateStarRate();

					if (achievements!=null&&achievements.size()>0){
						emptyLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.VISIBLE);
					} else {
						emptyLayout.setVisibility(View.VISIBLE);
						contentLayout.setVisibility(View.GONE);
					}
				}
			} else if ("ERROR_NET".equals(result)){
				ToastUtil2.show(getResources().getString(R.string.io_exception));
			}

		}

		@Override
		protected void onProgressUpdate(String... values) {
			handleProgress(values);
		}

		protected void handleProgress(String... values) {
			super.onProgressUpdate(values);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt the worker thread during a request; the isCancelled checks in
		// syncInBackground then return before the store is written.
		if (syncTask != null) {
			syncTask.cancel(true);
		}
		if (loadingDialog!=null) {
			loadingDialog.dismiss();
		}
		// The fields are nulled only after the task has been cancelled and the dialog dismissed.
		loadingDialog = null;
		stars = null;
		achievements = null;
		store = null;
		syncTask = null;
	}
}
