/*
 * Shows a mood feed with a hot section and a latest section, grouping the moods into rows of up to
 * three for a list adapter. The first load waits until the fragment is visible, through
 * setUserVisibleHint or onActivityCreated. initList wires the adapter and the swipe layout, then
 * calls refresh, which runs MoodRefreshTask; its result goes through buildRows into the shared
 * rows list. Scrolling to load more runs MoodMoreTask, which requests the page after lastMoodId
 * and appends rows to the same list. Tapping an item opens a detail screen, and the detail it
 * returns is copied back into the tapped bean.
 */
package com.raltarel.civetphone.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.config.Constants;
import com.raltarel.civetphone.app.adapter.list.MoodRowAdapter;
import com.raltarel.civetphone.app.ui.MoodItemDetailActivity;
import com.raltarel.civetphone.data.local.MoodDatabase;
import com.raltarel.civetphone.data.remote.MoodApi;
import logging.Logger;
import com.raltarel.civetphone.model.bean.mood.MoodBean;
import com.raltarel.civetphone.model.bean.mood.MoodListResult;
import com.raltarel.civetphone.model.request.MoodRequest;
import com.raltarel.civetphone.util.NetworkUtil;
import com.raltarel.civetphone.util.ParamUtil;
import com.raltarel.civetphone.util.UserInfoUtil;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MoodHotFragment extends MoodFragment implements View.OnClickListener  {

	private Context context;
	private View rootView;
	private SwipeRefreshAndLoadMoreLayout refreshLayout;
	private ListView listView;
	private MoodRowAdapter adapter ;
	/**
	 * Shared row list: buildRows rebuilds it, MoodMoreTask appends to it, and the adapter is given
	 * this same list, so changes show after a notify call.
	 */
	public List<MoodRow> rows = new ArrayList<MoodRow>();
	private MoodRefreshTask refreshTask=null;

	private MoodMoreTask loadMoreTask=null;

	/**
	 * True until the first initList, so setUserVisibleHint does not rebuild the list each time the
	 * page becomes visible again.
	 */
	private boolean pendingLoad = true;
	/**
	 * Id of the last latest mood shown, used as the paging cursor; while it is null, load-more
	 * fetches nothing.
	 */
	String lastMoodId = null;
	
	/**
	 * Set by onClick and updated in place by onActivityResult, so the row holding this bean shows
	 * the new detail.
	 */
	private MoodBean selectedItem=null;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
        // Needs a created view as well as visibility, because initList uses listView and
        // refreshLayout, which are looked up in onActivityCreated.
        if (isVisibleToUser && isVisible() && getView() != null && pendingLoad) {
        	initList();
        	pendingLoad=false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Logger.log(Log.DEBUG, new Object[]{"hm MoodHotFragment----onCreateView   "});
		rootView = inflater.inflate(R.layout.mood_hot_fragment,
				container, false);
		this.context = this.getActivity();
		
		// Starts with only the two section header rows, so the adapter has headers before any data
		// arrives.
		rows.clear();
		rows.add(new MoodRow(1,1));
		rows.add(new MoodRow(0,1));
		return rootView;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.log(Log.DEBUG, new Object[]{"hm MoodHotFragment----onActivityCreated   "});
		// Falls back to getView when rootView was not set by onCreateView.
		if (rootView == null) {
            rootView = getView();
        }
		refreshLayout = (SwipeRefreshAndLoadMoreLayout) rootView.findViewById(R.id.hotmood_refresh_view);
		listView = (ListView) rootView.findViewById(R.id.hot_mood_listview);

        // Covers the case where the page is already visible when the activity is created, so no
        // later visibility callback starts the load.
        if (getUserVisibleHint()) {
        	initList();
        	pendingLoad=false;
        }
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1111 matches onClick; only result code 711 with a MoodItemBean extra
		// changes anything, and only the detail field is copied.
		if (1111 == requestCode) {
			if(resultCode==711 && data.getSerializableExtra("MoodItemBean")!=null){
				MoodBean item = (MoodBean)data.getSerializableExtra("MoodItemBean");
				selectedItem.setDetail(item.getDetail());
				adapter.notifyDataSetChanged();
			}
        } 
	}


	private void initList() {
		Logger.log(Log.DEBUG, new Object[]{"hm MoodHotFragment----init   "});
		// The screen width goes to the adapter before the list is attached.
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        
		adapter = new MoodRowAdapter(context,this,rows);
		adapter.setScreenWidth(screenWidth);
		listView.setAdapter(adapter);

		// Posted to the layout's UI queue, so the spinner and first refresh start only after
		// initList returns and the listeners below are in place.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);	// 进行刷新
				refresh();
			}
		});

		refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
		refreshLayout.init(this.getActivity().getApplication(),listView);
		refreshLayout.setLoadMoreEnabled(true);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() { // 刷新监听
			@Override
			public void onRefresh() {
				refresh();
			}
		});


		refreshLayout.setOnLoadMoreListener(new SwipeRefreshAndLoadMoreLayout.OnLoadMoreListener() { // 加载更多监听
			@Override
			public void onLoadMore() {//加载更多
				try {
					if(NetworkUtil.isNetworkAvailable(context))
					{
						// When the layout says no more can load, the load-more spinner is turned
						// off at once instead of starting a task.
						if(refreshLayout.canLoadMore()){

							loadMoreTask = new MoodMoreTask();
							loadMoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}else{
							refreshLayout.setLoadingMore(false);
						}

					}else{
						refreshLayout.setLoadingMore(false);
						ToastUtil.show(getResources().getString(R.string.check_connection));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * One list row: viewType 1 is a hot row and 0 a latest row; headerFlag 1 marks a section
	 * header that carries no items.
	 */
	public class MoodRow {
		private int viewType=0;
		private int headerFlag=0;



		private List<MoodBean> items;//需要在获取数据后生成 为了行数据
		public MoodBean firstItem;
		public MoodBean secondItem;
		public MoodBean thirdItem;

		//initial
		public MoodRow(int type,int headerFlag){
			this.viewType=type;
			this.headerFlag = headerFlag;
			items = new ArrayList<MoodBean>(3);//为了存储三个元素数据
		}

		public int getViewType(){
			return viewType;
		}
		public void setViewType(int type){
			this.viewType = type;
		}


		public int getHeaderFlag(){
			return headerFlag;
		}
		/**
		 * Callers pass sublists of one to three moods; a null slot leaves that field at its
		 * previous value, and the sublist itself is kept as items.
		 */
		public void setItems(List<MoodBean> items){
			if (items != null) {
				if (items.get(0) != null) {
					firstItem = items.get(0);
				}
				if ((items.size() >= 2) && (items.get(1) != null)) {
					secondItem = items.get(1);
				}
				if ((items.size() >= 3) && (items.get(2) != null)) {
					thirdItem = items.get(2);
				}
				this.items = items;
			}
		}
	}

	// splits both mood lists into a header row followed by rows of up to three items
	void buildRows(MoodListResult result){
		// Discards all earlier rows, including any appended by load-more, so a refresh always
		// starts again from the first page.
		rows.clear();
		int num1 = (result.getHotMoods()==null)?0:result.getHotMoods().size();
		int num2 = (result.getLatestMoods()==null)?0:result.getLatestMoods().size();
		// Sets the paging cursor from the last latest mood; when both lists are empty, rows stays
		// empty and no headers are shown.
		if (num2 > 0) {
			lastMoodId = result.getLatestMoods().get(num2-1).getMoodId();
		}

		//first group
		if(num1>0)
		{
			rows.add(new MoodRow(1, 1));
			// For example, 7 hot moods give a header, full rows for items 0 to 2 and 3 to 5, then
			// a one-item row for item 6.
			int numOfImageRow = num1/3;
			//full rows of three
			for(int i=0;i<numOfImageRow;i++){
				MoodRow tmpRow = new MoodRow(1, 0);
				tmpRow.setViewType(1);
				tmpRow.setItems(result.getHotMoods().subList(i*3, (i+1)*3));
				rows.add(tmpRow);
			}//the last row with the remaining one or two items
			if(result.getHotMoods().size()-numOfImageRow*3==1){
				MoodRow tmpRow = new MoodRow(1, 0);
				tmpRow.setViewType(1);
				tmpRow.setItems(result.getHotMoods().subList(numOfImageRow*3, numOfImageRow*3+1));
				rows.add(tmpRow);
			}else if(result.getHotMoods().size()-numOfImageRow*3==2){
				MoodRow tmpRow = new MoodRow(1, 0);
				tmpRow.setViewType(1);
				tmpRow.setItems(result.getHotMoods().subList(numOfImageRow*3, numOfImageRow*3+2));
				rows.add(tmpRow);
			}
		}

		if (num2 > 0) {
		//second group
		rows.add(new MoodRow(0, 1));
		// Same split for the latest section, for example 5 latest moods give a header, one full
		// row and a two-item row.
		int numOfTextRow = result.getLatestMoods().size()/3;
		for(int i=0;i<numOfTextRow;i++) {
			MoodRow tmpRow = new MoodRow(0, 0);
			tmpRow.setViewType(0);
			tmpRow.setItems(result.getLatestMoods().subList(i*3, (i+1)*3));
			rows.add(tmpRow);
		}//the last row with the remaining one or two items
		if(result.getLatestMoods().size()-numOfTextRow*3==1){
			MoodRow tmpRow = new MoodRow(0, 0);
			tmpRow.setViewType(0);
			tmpRow.setItems(result.getLatestMoods().subList(numOfTextRow*3, numOfTextRow*3+1));
			rows.add(tmpRow);
		}else if(result.getLatestMoods().size()-numOfTextRow*3==2){
			MoodRow tmpRow = new MoodRow(0, 0);
			tmpRow.setViewType(0);
			tmpRow.setItems(result.getLatestMoods().subList(numOfTextRow*3, numOfTextRow*3+2));
			rows.add(tmpRow);
		}
			}
		
	}

	/**
	 * Cancels any load-more task before refreshing; cancel(false) lets it finish, but
	 * onLoadMoreResult checks isCancelled and drops its rows.
	 */
	public void refresh()
	{
		try {
			if(NetworkUtil.isNetworkAvailable(context))
			{
				refreshLayout.setRefreshing(true);
				if (loadMoreTask != null) {
					loadMoreTask.cancel(false);
					refreshLayout.setLoadingMore(false);
				}
				refreshTask = new MoodRefreshTask();
				refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				ToastUtil.show(context.getResources().getString(R.string.check_connection));
				refreshLayout.setRefreshing(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Fetches the first page in the background and hands the outcome to onRefreshResult on the UI
	 * thread.
	 */
	public class MoodRefreshTask extends AsyncTask<String,String,String> {
		MoodListResult result;
        private MoodApi dataSource = null;
        public MoodRefreshTask(){
        	dataSource = new MoodApi(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {      
            if(isCancelled())
            	return null;
            
            return refreshInBackground(params);
        }

        @Override
        protected void onPostExecute(String r) {
            onRefreshResult(r);
        }

        protected String refreshInBackground(String... params)
        {
			// The result is stored in a field because only the status string reaches
			// onPostExecute; a null result is reported as ERROR_NET.
			result = dataSource.fetchMoods(new MoodRequest(),
					ParamUtil.encodeUser(UserInfoUtil.getInstance(context).getUserName()),
					"hot_news",1,9,"",0);
			if(result==null)
			{
				return "ERROR_NET";
			}
			return "success";
        }
        
        /**
         * When the task was cancelled it returns early, leaving the refresh spinner as it is.
         */
        protected void onRefreshResult(String r)
        {
            super.onPostExecute(r);
            if(isCancelled())
            	return;
            
            if("success".equals(r))
            {
            	buildRows(result);
            	// 9 is the page size requested, so a full page of latest moods means more may
            	// follow.
            	if(result.getLatestMoods()!=null && result.getLatestMoods().size()>=9)
            	{
            		refreshLayout.setLoadMoreEnabled(true);
            	}
            	adapter.setRows(rows);            		
            }else if("NO_CHANGE".equals(r))
            {
            }else if("ERROR_NET".equals(r))
            {
				Logger.log(Log.DEBUG, new Object[]{"hm  MoodHotFragment   MoodRefreshTask  p235  ERROR_NET"});
            	ToastUtil.show(context.getResources().getString(R.string.io_exception));
            }
            refreshLayout.setRefreshing(false);
            // Clears the result after use; the rows keep their own sublists.
            result=null;
        }
    }

	/**
	 * Fetches the next page of latest moods after lastMoodId and appends it as rows to the current
	 * list.
	 */
	public class MoodMoreTask extends AsyncTask<String,String,String> {

		private MoodApi dataSource = null;
		private MoodDatabase sessionManager = null;
		private MoodListResult result=null;

		public MoodMoreTask(){
			sessionManager = MoodDatabase.getInstance(context);
			dataSource = new MoodApi(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			if(isCancelled())
				return null;
			// With no cursor the result is null, which matches no branch in onLoadMoreResult, so
			// only the spinners are reset.
			if (lastMoodId != null) {
				return loadMore(params);
			}else{
				return null;
			}

		}

		@Override
		protected void onPostExecute(String r) {
			onLoadMoreResult(r);
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
		}

		protected String loadMore(String... params)
		{
			if(NetworkUtil.isNetworkAvailable(context)) {
				// Unlike refresh, this encodes the user with the domain and passes lastMoodId as
				// the cursor for the next page.
				result = dataSource.fetchMoods(new MoodRequest(),
						ParamUtil.encodeUserWithDomain(UserInfoUtil.getInstance(context).getUserName(), Constants.DOMAIN),
						"news", 1, 9, lastMoodId, 1);

				if(result==null)
				{
					return "ERROR_NET";
				}
				return "success";
			}else{
				return "NO_NET";
			}

		}

		protected void onLoadMoreResult(String r)
		{
			super.onPostExecute(r);
			if(isCancelled())
				return;
			if("NO_NET".equals(r))
			{
				refreshLayout.setLoadingMore(false);
				ToastUtil.show(context.getResources().getString(R.string.no_network_note));
				return;
			}
			else if("ERROR_NET".equals(r))
			{
				Logger.log(Log.DEBUG, new Object[]{"hm  MoodHotFragment   MoodMoreTask  p344  ERROR_NET"});
				refreshLayout.setLoadingMore(false);
				ToastUtil.show(context.getResources().getString(R.string.io_exception));
				return;
			}else if("success".equals(r))
			{
				// For example, 8 new moods give two full rows and a two-item row, and lastMoodId
				// moves to the eighth mood.
				int numOfTextRow = result.getLatestMoods().size()/3;
				if ((result.getLatestMoods().size()>0)) {
					lastMoodId = result.getLatestMoods().get(result.getLatestMoods().size()-1).getMoodId();
				}
				for(int i=0;i<numOfTextRow;i++) {
					MoodRow tmpRow = new MoodRow(0, 0);
					tmpRow.setViewType(0);
					tmpRow.setItems(result.getLatestMoods().subList(i*3, (i+1)*3));
					rows.add(tmpRow);
				}
				// the last row with the remaining one or two items
				if (result.getLatestMoods().size()-numOfTextRow*3>0) {
					MoodRow tmpRow = new MoodRow(0, 0);
					tmpRow.setViewType(0);
					tmpRow.setItems(result.getLatestMoods().subList(numOfTextRow*3, result.getLatestMoods().size()));
					rows.add(tmpRow);
				}
				// A page shorter than the requested 9 is taken as the end, so load-more is
				// switched off and a notice is shown.
				if (result.getLatestMoods().size()<9) {
					refreshLayout.setLoadMoreEnabled(false);
					ToastUtil.show(context.getResources().getString(R.string.datas_loaded_over));
				}
			}
			// Reached on success and on a null status, so the spinners are reset in both cases.
			adapter.notifyDataSetChanged();
			refreshLayout.setRefreshing(false);
			if (refreshLayout != null)
				refreshLayout.setLoadingMore(false);
		}
	}

    
	@Override
	public void onClick(View v) {
			// Casts the clicked view's tag to MoodBean and keeps it, so onActivityResult can
			// update the same object.
			selectedItem = (MoodBean)v.getTag();
			Intent dvIntent=new Intent();
			dvIntent.setClass(context,MoodItemDetailActivity.class);
			dvIntent.putExtra("MoodItemBean", selectedItem);
			dvIntent.putExtra("fromtype", "newest");
			// Request code 1111 is the one onActivityResult checks.
			startActivityForResult(dvIntent,1111);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}


}
