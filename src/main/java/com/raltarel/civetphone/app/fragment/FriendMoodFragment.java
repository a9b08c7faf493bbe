/*
 * Shows friends' moods in a list with swipe-to-refresh and load-more paging, keeping the shown
 * list, the local MoodDatabase and the server in step. The first load reads up to 10 cached moods
 * and binds the adapter to the shared moods list, then starts a RefreshTask. Swipes and refresh
 * broadcasts also start a RefreshTask, scrolling to the end starts a LoadMoreTask, and a
 * post-revert broadcast runs fetchNewMoods on a worker thread. Both AsyncTasks write to the
 * database in the background, change moods only in onPostExecute, and then call
 * notifyDataSetChanged. Opening a row starts the detail screen with request code 1111, and the
 * edited mood it returns replaces that row.
 */
package com.raltarel.civetphone.app.fragment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.config.Constants;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.list.MoodListAdapter;
import com.raltarel.civetphone.app.ui.MoodItemDetailActivity;
import com.raltarel.civetphone.data.local.MoodDatabase;
import com.raltarel.civetphone.data.local.NoticeConstants;
import app.store.NoticeManager;
import com.raltarel.civetphone.data.remote.MoodApi;
import logging.Logger;
import com.raltarel.civetphone.model.bean.mood.MoodBean;
import com.raltarel.civetphone.model.bean.mood.MoodListResult;
import com.raltarel.civetphone.model.bean.mood.MoodComment;
import com.raltarel.civetphone.model.bean.mood.MoodRevertBean;
import com.raltarel.civetphone.model.request.MoodRequest;
import com.raltarel.civetphone.util.NetworkUtil;
import com.raltarel.civetphone.util.ParamUtil;
import com.raltarel.civetphone.util.UserInfoUtil;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import app.util.ToastUtil;
import com.raltarel.view.widget.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendMoodFragment extends MoodFragment
{
	/**
	 * Set in onCreateView and cleared in onDestroy, so getInstance returns null before the view is
	 * made and after the fragment is destroyed.
	 */
	private static FriendMoodFragment sInstance;

	/**
	 * The host activity, taken in onCreateView; most database, network, resource and
	 * system-service calls below go through it.
	 */
	public Context context;
	private View rootView;
	private MoodListAdapter adapter;

	private ListView listView;

	private SwipeRefreshAndLoadMoreLayout refreshLayout;
	private NoticeManager noticeManager;
	public List<MoodBean> moods = new ArrayList<MoodBean>();
	public com.raltarel.civetphone.data.local.MoodDatabase moodStore;
	private RefreshTask refreshTask = null;
	private LoadMoreTask loadMoreTask = null;
	/**
	 * True until the first local load and refresh have run, so setUserVisibleHint does not start
	 * them a second time.
	 */
	private boolean needsLoad = true;


	/**
	 * Pixel sizes computed lazily by randomItemX and randomItemY; zero means not yet computed.
	 */
	private int contentWidth, screenWidth, textColumns, imageColumns;
	Handler updateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Each message selects row msg.arg1 in the adapter and gives it a fresh random offset
			// and a duration derived from the display width.
			adapter.setPosition(msg.arg1);

			adapter.setOffsetX(randomItemX());
			adapter.setOffsetY(randomItemY());


			WindowManager wm = (WindowManager) context.getSystemService(
					Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;


			// Both widths are positive, so offset is their sum; with both at 1080 px, offset is
			// 2160 and time is 2160 / 1080 * 4000 = 8000 ms.
			int offset = Math.abs(-screenWidth - width);
			long time = (long) ((float) offset * 1.0f / (float) screenWidth * 4000f);
			adapter.setDuration(time);

			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	};

	private Set<Integer> pendingIds = new HashSet<Integer>();
	private Set<Integer> shownIds = new HashSet<Integer>();

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		Logger.log(Log.DEBUG, new Object[]{"hm0921   FriendMoodFragment  p80  setUserVisibleHint  start"});
		// Loading waits until the fragment is both visible to the user and has a view; until then
		// needsLoad stays true and the work is left to onActivityCreated or a later call.
		if (isVisibleToUser && this.isVisible() && getView() != null)
		{
			if(needsLoad)
			{
				Logger.log(Log.DEBUG, new Object[]{"hm0921   FriendMoodFragment  p80  setUserVisibleHint  start2222"});

				loadLocalData();
				initRefreshLayout();
				needsLoad = false;
			}

		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		Logger.log(Log.DEBUG, new Object[]{"hm0921   FriendMoodFragment  p95  onCreateView  start"});


		rootView = inflater.inflate(R.layout.friend_mood_fragment, container, false);
		context = getActivity();

		sInstance = this;
		return rootView;
	}

	public static FriendMoodFragment getInstance()
	{
		return sInstance;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		Logger.log(Log.DEBUG, new Object[]{"hm0921   FriendMoodFragment  p95  onActivityCreated  start"});
		if (rootView == null)
		{
			rootView = getView();
		}


		noticeManager = NoticeManager.getInstance(context);
		moodStore = com.raltarel.civetphone.data.local.MoodDatabase.getInstance(context);
		listView = (ListView) rootView.findViewById(R.id.mood_listView);
		refreshLayout = (SwipeRefreshAndLoadMoreLayout) rootView.findViewById(R.id.mood_refresh_view);
		listView.setOnItemClickListener(itemClickListener);


		// When the fragment starts out visible, the first load happens here instead of waiting for
		// setUserVisibleHint.
		if (getUserVisibleHint())
		{

			Logger.log(Log.DEBUG, new Object[]{"hm0921   FriendMoodFragment  p122  onActivityCreated  start"});
			loadLocalData();
			initRefreshLayout();
			needsLoad = false;
		}

		// The receivers registered here are unregistered in onDestroy.
		registerReceivers();
	}

	@Override
	public void onResume()
	{
		super.onResume();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// 1111 is the request code used by itemClickListener; result code 711 carries an edited
		// MoodBean under "MoodItemBean", which replaces the row with the same mood id in place, so
		// its position is kept.
		if(1111 == requestCode && resultCode == 711)
		{
			Object object = null;
			object = data.getSerializableExtra("MoodItemBean");
			if(object != null)
			{
				MoodBean  moodBean =  (MoodBean)object;
				if (moodBean != null && moods != null && moods.size() > 0)
				{
					for (int i = 0;i < moods.size(); i++)
					{
						if (moods.get(i).getMoodId().equals(moodBean.getMoodId()))
						{
							moods.remove(i);
							moods.add(i,moodBean);
							if (adapter != null)
								adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}

	}

	private void loadLocalData()
	{
		List<MoodBean> list = new ArrayList<MoodBean>();
		// A null boundary and a limit of 10 read the first page from the store; if that page is
		// empty, moods keeps whatever it already held.
		list = moodStore.getMoods(null,10,false);
		if (list != null && list.size() > 0)
		{
			moods.clear();
			moods.addAll(list);
		}
		// The adapter is given the fragment's moods list itself; every later change edits that
		// list and then calls notifyDataSetChanged.
		adapter = new MoodListAdapter(context, moods);
		listView.setAdapter(adapter);
	}

	public void initRefreshLayout()
	{
		Logger.log(Log.DEBUG, new Object[]{"hm    FriendMoodFragment   init()  p172  start"});
		// Posting defers the spinner and the first network refresh to a later pass of the UI
		// queue, by which time the listeners set below are in place.
		refreshLayout.post(new Runnable()
		{
			@Override
			public void run()
			{
				refreshLayout.setRefreshing(true);
				refreshFromNetwork();

			}
		});
		refreshLayout.setColorSchemeColors(Color.BLUE,Color.RED, Color.YELLOW,Color.GREEN);
		refreshLayout.init(context,listView);
		// Paging starts enabled; LoadMoreTask turns it off when a page comes back with fewer than
		// 10 moods, and a RefreshTask with 10 or more new moods turns it on again.
		refreshLayout.setHasMore(true);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				refreshFromNetwork();
			}
		});

		refreshLayout.setOnLoadMoreListener(new SwipeRefreshAndLoadMoreLayout.OnLoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				try
				{
					if (NetworkUtil.isNetworkAvailable(context))
					{
						// When every page has already been loaded, the footer spinner is simply
						// stopped and no task is started.
						if (refreshLayout.hasMore())
						{
							loadMoreTask = new LoadMoreTask();

							loadMoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						else//加载全部成功
						{
							refreshLayout.setLoading(false);

						}
					}
					else
					{
						refreshLayout.setLoading(false);
						ToastUtil.show(getResources().getString(R.string.check_connection));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}

		});
	}



	@Override
	public void reloadMoods()
	{
		refreshFromNetwork();
	}

	public void refreshFromNetwork()
	{
		try
		{
			// With no network, the spinner is stopped at once and a toast is shown, so the layout
			// is not left refreshing.
			if (NetworkUtil.isNetworkAvailable(context))
			{
				refreshLayout.setRefreshing(true);
				refreshTask = new RefreshTask();

				refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				Logger.log(Log.DEBUG, new Object[]{"hm  MoodHotFragment   p235  ---》No internet. Please check your internet settings.   "});
				ToastUtil.show(context.getResources().getString(R.string.check_connection));

				refreshLayout.setRefreshing(false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}



	}
	/**
	 * Runs on the looper of the thread that created the fragment, which lets fetchNewMoods hand
	 * the sort and redraw back from its worker thread. The message's obj is ignored; the moods
	 * field is sorted by MoodBean's own ordering.
	 */
	public Handler sortHandler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			Collections.sort(moods);
			if (null != adapter)
			{
				adapter.notifyDataSetChanged();
			}

		}

	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
		{

			// Only rows whose view carries a MoodBean tag open the detail screen; the result comes
			// back to onActivityResult under request code 1111.
			if (arg1.getTag() != null)
			{
				Intent intent = new Intent();
				intent.setClass(context, MoodItemDetailActivity.class);
				MoodBean moodBean = (MoodBean) arg1.getTag();
				intent.putExtra("MoodItemBean", moodBean);
				intent.putExtra("fromtype", "friend");
				startActivityForResult(intent , 1111);
			}
		}
	};
	/**
	 * Handles "mood_action_refresh_notice" and "friendmood_postrevert_action" by queuing the
	 * spinner and a network refresh on the view's UI queue.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (refreshLayout != null)
			{
				refreshLayout.post(new Runnable()
				{
					@Override
					public void run()
					{
						refreshLayout.setRefreshing(true);
						refreshFromNetwork();
					}
				});

			}
		}
	};

	/**
	 * Picks one of textColumns equal slots across a 320 dp strip and returns that slot's left edge
	 * in pixels. At one pixel per dp, 320 / 30 gives 10 slots 32 px wide, so slot 3 returns 96.
	 */
	private int randomItemX()
	{
		if (contentWidth == 0)
		{
			contentWidth = DensityUtil.dpToPx(
					this.getResources(), 320);
		}
		if (textColumns == 0)
		{
			textColumns = contentWidth / DensityUtil.dpToPx(context.getResources(), 30);
			// A strip narrower than one slot would give zero slots and a division by zero below,
			// so this fails early.
			if (textColumns == 0)
				throw new RuntimeException("Not enough space to show text.");
		}

		int row = (int) (Math.random() * (double) textColumns);
		int marginLeft = contentWidth / textColumns * row;
		return marginLeft;
	}
	/**
	 * Uses the same slotting over the display width with 120 dp slots. A 1080 px display at three
	 * pixels per dp gives 1080 / 360 = 3 slots, so the result is 0, 360 or 720.
	 */
	private int randomItemY()
	{
		if (screenWidth == 0)
		{
			WindowManager wm = (WindowManager) context.getSystemService(
					Context.WINDOW_SERVICE);
			screenWidth = wm.getDefaultDisplay().getWidth();
		}
		if(imageColumns==0){
			imageColumns=screenWidth/ DensityUtil.dpToPx(context.getResources(),120);
			if(imageColumns==0){
				throw new RuntimeException("Not enough space to show text.");
			}
		}
		int column=(int)(Math.random()*(double)imageColumns);
		int marginLeft=screenWidth/imageColumns*column;
		return marginLeft;
	}
	/**
	 * Handles "mymood_postrevert_action"; fetchNewMoods makes a blocking network call, so it runs
	 * on a new thread rather than on the receiver's thread.
	 */
	private BroadcastReceiver revertReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context param1Context, Intent param1Intent)
		{
			Thread thread = new Thread()
			{
				public void run() {
					fetchNewMoods();
				}
			};

			thread.start();
		}
	};
	public void registerReceivers()
	{

		IntentFilter filter = new IntentFilter("mymood_postrevert_action");
		AppContext.getLocalBroadcastManager().registerReceiver(this.revertReceiver, filter);

		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("mood_action_refresh_notice");
		intentfilter.addAction("friendmood_postrevert_action");
		AppContext.getLocalBroadcastManager().registerReceiver(refreshReceiver, intentfilter);

	}

	/** A comment of a shown mood was added or removed elsewhere: that mood is shown again. */
	public void onRevertChanged(MoodComment comment)
	{
		final MoodRevertBean revert = new MoodRevertBean();
		revert.setMoodId(comment.getMoodId());
		revert.setComment(comment);
		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					onLocalRevert(revert);
				}
			});
		}
	}

	/**
	 * Replaces the matching row with the copy now in the database, then re-sorts; an id that is
	 * not shown leaves the rows unchanged but still re-sorts them.
	 */
	public void onLocalRevert(MoodRevertBean revertBean){
		Logger.log(Log.DEBUG, new Object[]{"hm0921   FriendMoodFragment   p670  localRevertAddorDel  start"});
		String id=revertBean.getMoodId();

		for(int a=0;a<moods.size();a++){
			if(moods.get(a).getMoodId().equals(id)){
				MoodDatabase store=MoodDatabase.getInstance(context);
				MoodBean bean=store.getMood(moods.get(a).getMoodId());
				moods.remove(a);
				moods.add(a,bean);
				break;
			}

		}
		Collections.sort(moods);

		if(adapter!=null)
			adapter.notifyDataSetChanged();

	}

	private void fetchNewMoods(){
		// With nothing shown, lastTime stays null and the server is asked from the start;
		// otherwise the newest stored time bounds the request.
		String lastTime=null;
		//需要更新当前最新的Time
		if(moods!=null&&moods.size()>0){
			lastTime=moodStore.getLatestTime(true);
		}

		MoodListResult result= new MoodApi(context).getMoodList(new MoodRequest(), ParamUtil.appendSuffix(UserInfoUtil.getCurrentUser(context).getAccount(), Constants.USER_SUFFIX),"friend",1,10,lastTime,0);

		// Only updated moods are used here: they are written to the store, and each shown row
		// whose id is in the list is reloaded from the store in place.
		if(result!=null&&result.getUpdatedMoods()!=null&&result.getUpdatedMoods().size()>0)
		{
			MoodDatabase.getInstance(context).updateMoods(result.getUpdatedMoods());
			List<String> list = new ArrayList<String>();
			for(int index=0;index<result.getUpdatedMoods().size();index++){

				list.add(result.getUpdatedMoods().get(index).getMoodId());
			}
			if (moods.size() > 0)
			{
				for (int i = moods.size() - 1; i >= 0; i--)
				{
					for (int j = 0; j < list.size(); j++)
					{
						if (list.get(j).equals(moods.get(i).getMoodId()))
						{
							MoodDatabase store=MoodDatabase.getInstance(context);
							MoodBean bean=store.getMood(moods.get(i).getMoodId());
							moods.remove(i);
							moods.add(i,bean);
							break;
						}
					}

				}
			}
			// The sort and redraw are handed to sortHandler rather than done on this worker
			// thread.
			Message message = new Message();
			message.what = 0;
			message.obj = moods;
			if (sortHandler != null)
			{
				message.setTarget(sortHandler);
				message.sendToTarget();
			}

		}
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		sInstance = null;
		// Releases the adapter and unregisters both receivers added by registerReceivers, so no
		// later broadcast reaches this fragment.
		if (adapter != null)
		{
			adapter.release();
			adapter = null;
		}
		if(revertReceiver!=null)
			AppContext.getLocalBroadcastManager().unregisterReceiver(this.revertReceiver);
		if (refreshReceiver != null)
		{
			AppContext.getLocalBroadcastManager().unregisterReceiver(refreshReceiver);
		}
	}

	/**
	 * Fetches the page older than the last shown mood, from the store first and the server second,
	 * and appends it in onPostExecute. The result string picks the outcome: "success", "NO_DATA"
	 * for a last page, "ERROR_NET", "NO_NET", or null when nothing is shown.
	 */
	public class LoadMoreTask extends AsyncTask<String, String, String>
	{
		private MoodApi api = null;
		private MoodDatabase moodStore = null;
		private List<MoodBean> fetchedMoods = null;
		private List<MoodBean> cachedMoods = null;
		private MoodListResult result = null;


		public LoadMoreTask()
		{
			moodStore = MoodDatabase.getInstance(context);
			api = new MoodApi(context);
			fetchedMoods = new ArrayList<MoodBean>();
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		protected String doInBackground(String... params)
		{
			if (isCancelled())
				return null;
			String boundaryKey = null;
			// With an empty list there is no boundary, so null is returned and onPostExecute only
			// stops the footer spinner.
			if (moods != null && moods.size() > 0)
			{
				boundaryKey = moods.get(moods.size() - 1).getTime();
				// Older moods already cached are used as they are, without asking the server; this
				// returns "success" even when fewer than 10 came back, so paging stays on.
				cachedMoods = FriendMoodFragment.this.moodStore.getMoods(boundaryKey, 10, false);
				if (cachedMoods != null && cachedMoods.size() != 0)
				{
					fetchedMoods = cachedMoods;
				}
				else
				{
					if (NetworkUtil.isNetworkAvailable(context))
					{
						MoodListResult moodResult = api
								.getMoodList(new MoodRequest(), ParamUtil.appendSuffix(UserInfoUtil.getCurrentUser(context).getAccount(), Constants.USER_SUFFIX),"friend",1,10,boundaryKey,1);
						if (moodResult != null && moodResult.getNewMoods() != null)
						{
							moodStore.saveMoods(moodResult.getNewMoods());
							fetchedMoods.clear();
							fetchedMoods.addAll(moodResult.getNewMoods());
							// A page shorter than the requested 10 means the server has no more.
							// For example, 4 moods are saved and kept for appending, and "NO_DATA"
							// ends paging.
							if (moodResult.getNewMoods().size() < 10)//服务器端返回分页数据标识
								return "NO_DATA";

						}
						else
						{
							return "ERROR_NET";
						}
					}
					else
					{
						return "NO_NET";
					}
				}
				return "success";
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (isCancelled())
				return;
			if ("NO_NET".equals(result))
			{
				refreshLayout.setLoading(false);
				ToastUtil.show(context.getResources().getString(R.string.no_network_note));
				return;
			}
			if ("ERROR_NET".equals(result))
			{
				Logger.log(Log.DEBUG, new Object[]{"hm  FriendMoodFragment   MoodMoreTask   p490  ERROR_NET"});
				refreshLayout.setLoading(false);
				ToastUtil.show(context.getResources().getString(R.string.io_exception));
				return;
			}
			if ("NO_DATA".equals(result))
			{
				// Moods already in the list, by MoodBean equality, are skipped, so a repeated page
				// does not add duplicate rows.
				for (int i = 0; i < fetchedMoods.size(); i++)
				{
					if (!moods.contains(fetchedMoods.get(i)))
						moods.add(fetchedMoods.get(i));
				}
				refreshLayout.setHasMore(false);

				ToastUtil.show(context.getResources().getString(R.string.datas_loaded_over));
			}
			else
			{
				for (int i = 0; i < fetchedMoods.size(); i++)
				{
					if (!moods.contains(fetchedMoods.get(i)))
						moods.add(fetchedMoods.get(i));
				}

			}
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}

			refreshLayout.setLoading(false);

		}
	}
	/**
	 * Pulls new, deleted and updated moods newer than the store's latest time, applies them to the
	 * database in doInBackground, and then applies them to the shown list in onPostExecute using
	 * the ids it recorded.
	 */
	public class RefreshTask extends AsyncTask<String, String, String>
	{
		private MoodApi api = null;
		private MoodDatabase moodStore = null;
		private List<MoodBean> fetchedMoods = null;
		private List<String> deletedIds = new ArrayList<String>();
		private List<String> updatedIds = new ArrayList<String>();

		public RefreshTask()
		{
			moodStore = MoodDatabase.getInstance(context);
			api = new MoodApi(context);
			fetchedMoods = new ArrayList<MoodBean>();
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			Logger.log(Log.DEBUG, new Object[]{"hm0921    FriendMoodFragment   MoreRefreshTask  p244  onPreExecute  start"});


		}

		@Override
		protected String doInBackground(String... parms)
		{
			Logger.log(Log.DEBUG, new Object[]{"hm0921    好友页面   MoreRefreshTask  p250  doInBackground  start"});

			if (isCancelled())
				return null;
			// An empty list sends an empty boundary, asking for the newest page; otherwise the
			// boundary ends up as the store's getLatestTime(false), which replaces the first row's
			// time.
			String boundaryKey = "";
			if (moods != null && moods.size() > 0)
			{
				boundaryKey = moods.get(0).getTime();
				boundaryKey = FriendMoodFragment.this.moodStore.getLatestTime(false);

				Logger.log(Log.DEBUG, new Object[]{"hm0921    好友页面   MoreRefreshTask  p258  doInBackground  date： " +boundaryKey});
			}
			MoodListResult articleBean = api.getMoodList(new MoodRequest(),
					ParamUtil.appendSuffix(UserInfoUtil.getCurrentUser(context).getAccount(), Constants.USER_SUFFIX),"friend",1,10,boundaryKey,0);
			Logger.log(Log.DEBUG, new Object[]{"hm0921    好友页面   MoreRefreshTask  p282  doInBackground  articleBean： " +articleBean +"//////////////////////////"});

			if (articleBean != null)
			{
				// "NO_CHANGE" needs all three lists present and empty; a missing list falls
				// through to the normal path.
				if (articleBean.getNewMoods() != null && articleBean.getNewMoods().size() == 0 && articleBean.getDeletedMoods() != null
						&& articleBean.getDeletedMoods().size() == 0 && articleBean.getUpdatedMoods() != null && articleBean.getUpdatedMoods().size() == 0)
				{
					return "NO_CHANGE";
				}
				if (articleBean.getNewMoods() != null)
					fetchedMoods.addAll(articleBean.getNewMoods());
				if (articleBean.getDeletedMoods() != null && articleBean.getDeletedMoods().size() > 0)
				{
					List<String> list = new ArrayList<>();
					for (int i = 0; i < articleBean.getDeletedMoods().size(); i++)
					{
						list.add(articleBean.getDeletedMoods().get(i).getMoodId());
					}
					// The database is cleared first; the shown list follows in onPostExecute.
					com.raltarel.civetphone.data.local.MoodDatabase.getInstance(context).deleteMoods(list);
					deletedIds.addAll(list);
				}

				if (articleBean.getUpdatedMoods() != null && articleBean.getUpdatedMoods().size() > 0)
				{
					MoodDatabase.getInstance(context).updateMoods(articleBean.getUpdatedMoods());
					List<String> list = new ArrayList<>();
					for (int i = 0; i < articleBean.getUpdatedMoods().size(); i++)
					{
						list.add(articleBean.getUpdatedMoods().get(i).getMoodId());
					}
					updatedIds.addAll(list);

				}

				if (articleBean.getNewMoods() != null && articleBean.getNewMoods().size() > 0)
				{
					// With 10 or more new moods, rows with those ids are removed from the store
					// before saving, so the saved copies take their place.
					if (articleBean.getNewMoods().size() >= 10)
					{
						List<String> objectId = new ArrayList<>();
						for (int i = 0; i < articleBean.getNewMoods().size(); i++)
						{
							objectId.add(articleBean.getNewMoods().get(i).getMoodId());
						}
						com.raltarel.civetphone.data.local.MoodDatabase.getInstance(context).deleteMoods(objectId);

					}
					moodStore.saveMoods(articleBean.getNewMoods());
				}
				return "success";

			}
			else
			{
				return "ERROR_NET";
			}
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (isCancelled())
				return;
			// Runs for every result that was not cancelled, including a network error, and sets
			// the count for type 6 to zero.
			noticeManager.updateCount(6, 0);
			if ("success".equals(result))
			{
				// The reverse walk keeps removals from shifting rows not yet checked.
				for (int i = moods.size() - 1; i >= 0; i--)
				{
					String id = moods.get(i).getMoodId();
					if (deletedIds.contains(id))
						moods.remove(i);
					else if (updatedIds.contains(id))
					{
						MoodBean moodBean = moodStore.getMood(id);
						moods.remove(i);
						moods.add(i, moodBean);
					}
				}
				// Ten or more new moods make a full fresh page: the list is replaced by that page,
				// dropping the older rows, and paging is turned back on. For example, 12 new moods
				// leave exactly those 12 shown.
				if (fetchedMoods.size() >= 10)
				{
					refreshLayout.setHasMore(true);
					moods.clear();
					moods.addAll(fetchedMoods);
				}
				else
				{
					// With fewer than 10, new moods whose id is already shown are dropped and the
					// rest go to the top in server order. With new [A, B, C] and B already shown,
					// [A, C] is placed before the old rows.
					if (fetchedMoods.size() > 0)
					{
						for (int i = fetchedMoods.size() - 1; i >= 0; i--)
						{
							for (int j = 0; j < moods.size(); j++)
							{
								if (moods.get(j).getMoodId().equals(fetchedMoods.get(i).getMoodId()))
								{
									fetchedMoods.remove(i);
									break;
								}

							}
						}
						moods.addAll(0, fetchedMoods);
					}

				}
				if (adapter != null)
					adapter.notifyDataSetChanged();

			}
			else if ("NO_CHANGE".equals(result))
			{
			}
			else if ("ERROR_NET".equals(result))
			{
				Logger.log(Log.DEBUG, new Object[]{"hm  FriendMoodFragment   MoodRefreshTask  p392  ERROR_NET"});
				ToastUtil.show(context.getResources().getString(R.string.io_exception));
			}

			// The spinner stops and the mood notification is cancelled whatever the result.
			refreshLayout.setRefreshing(false);

			if (adapter != null)
				adapter.notifyDataSetChanged();

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(NoticeConstants.NoticeType.mood.ordinal());


		}
	}
}
