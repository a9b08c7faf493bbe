/*
 * Shows the user's points records: cached rows from AchievementStore are shown first, then a
 * pull-to-refresh fetch gets newer records and a scroll-to-bottom load gets older ones. Both
 * AsyncTasks save unseen records to the store on the background thread. Their onPostExecute merges
 * the results into the shared integrals list on the UI thread and passes it to the adapter.
 * Results travel between the two halves of each task as string codes ("success", "NO_DATAS",
 * "ERROR_NET" and others). findViews must run before initData, which must run before the posted
 * first refresh, because each step uses the views or the adapter set up by the one before.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.adapter.integral.IntegralListAdapter;
import com.raltarel.civetphone.data.dao.AchievementStore;
import com.raltarel.civetphone.data.service.AchievementApi;
import logging.Logger;
import com.raltarel.civetphone.model.bean.IntegralRecord;
import com.raltarel.civetphone.model.packet.RequestPacket;
import com.raltarel.civetphone.util.ImageDisplayUtil;
import com.raltarel.civetphone.util.NetworkUtil;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/** 
 * 积分管理页面 
 */
public class IntegralManagerActivity extends BaseActivity { 

	private SwipeRefreshAndLoadMoreLayout refreshLayout;

	private TextView totalText;//总的积分数

	private ListView listView;//列表控件

	public int pageNum = 1;//刷新页数
	public int pageDataNum = 10;//每页刷新条数

	private RefreshIntegralTask refreshTask = null;

	private IntegralListAdapter adapter;

	private List<IntegralRecord> integrals;//积分信息

	private AchievementStore integralDao;

	private TextView topText;
	private LinearLayout emptyLayout;
	private ImageView emptyImage;

	private LinearLayout contentLayout;//内容部分页面

	private RelativeLayout buyLayout;

	private TextView shareText;   //积分分享字样
	private TextView fromText;   //积分来源字样
	private TextView amountText;   //积分数量字样

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.integral_mall);
		initTopBar(getResources().getString(R.string.icon_integral));//初始化标题栏
		findViews();//初始化控件
		initData();//初始化数据

		// Posted so the spinner and the first fetch start after the layout has been attached to
		// the window.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
				headRefresh();//头部刷新
			}
		});
	}

	public void headRefresh(){
		try{
			// When offline, no task starts and the spinner is stopped straight away. Any exception
			// thrown while starting is printed and then ignored.
			if(NetworkUtil.isConnected(context)){
				refreshLayout.setRefreshing(true);
				refreshTask = new RefreshIntegralTask(pageNum,pageDataNum);
				refreshTask.execute();
			}else{
				ToastHelper.show((getResources().getString(R.string.myintegral_error)));
				refreshLayout.setRefreshing(false);
			}

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		/**
		 * 设置积分重点字样
		 */
		shareText.setText(context.getResources().getString(R.string.integral_total));
		fromText.setText(context.getResources().getString(R.string.integral_resource));
		amountText.setText(context.getResources().getString(R.string.integral_number));
		integralDao = AchievementStore.getInstance(context);
		// At most 10 cached records are loaded. The first record's total is a decimal string cut
		// down to an integer, so "125.0" is shown as 125.
		integrals = integralDao.queryIntegrals(null, 10);
		String integralTotal = "";   
		if(integrals!=null && integrals.size()>0){
			integralTotal = integrals.get(0).getTotal();
			totalText.setText(Integer.toString((int)Float.parseFloat(integralTotal)));
		}
		/**
		 * 设置积分列表
		 */
		adapter = new IntegralListAdapter(this, integrals);
		listView.setAdapter(adapter);

		
		refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
		refreshLayout.bindListView(context, listView);
		// Load-more stays enabled until LoadMoreIntegralTask gets a short page and calls
		// setMoreData(false).
		refreshLayout.setMoreData(true);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				headRefresh();
			}
		});
		refreshLayout.setOnLoadListener(new SwipeRefreshAndLoadMoreLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				if(NetworkUtil.isConnected(context)){
					// When offline, or when the layout reports nothing more to load, only the
					// loading indicator is stopped.
					if(refreshLayout.canLoadMore()){
						loadMoreTask = new LoadMoreIntegralTask();
						loadMoreTask.execute();
					}else{
						refreshLayout.setLoading(false);
					}
				}else{
					refreshLayout.setLoading(false);
					ToastHelper.show(getResources().getString(R.string.check_connection));
				}
			}
		});
		// With no cached records integralTotal stays "", so the click is still registered. Only a
		// cached total of exactly "0" leaves the row without a click listener.
		if(!integralTotal.equals("0")){
			buyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Logger.log(Log.DEBUG, new Object[]{"yyh   sc click--"});
					Intent intent = new Intent(IntegralManagerActivity.this, SourceOfIntegralAndCountActivity.class);
					IntegralManagerActivity.this.startActivity(intent);
				}
			});
		}
	}

	/**
	 * 初始化控件
	 */
	private void findViews(){
		refreshLayout = (SwipeRefreshAndLoadMoreLayout) findViewById(R.id.integral_refreshview);
		totalText = (TextView) findViewById(R.id.integral_total_tv);
		buyLayout = (RelativeLayout) findViewById(R.id.buy_layout);
		listView = (ListView) findViewById(R.id.integral_listView);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_show);
		emptyImage = (ImageView) findViewById(R.id.empty_image);
		topText = (TextView) findViewById(R.id.thost_top);
		contentLayout = (LinearLayout) findViewById(R.id.re_layout);

		shareText = (TextView) findViewById(R.id.friend_share_text);
		fromText = (TextView) findViewById(R.id.from_txt);
		amountText = (TextView) findViewById(R.id.amount_txt);
	}
	/**
	 * 从服务器获取积分列表
	 */
	public class RefreshIntegralTask extends AsyncTask<String, String, String>{

		private AchievementStore integralDao = null;
		private AchievementApi service = null;
		private List<IntegralRecord> fetchedList = null;
		private List<IntegralRecord> allItems = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		public RefreshIntegralTask(int page,int num){
			integralDao = AchievementStore.getInstance(context);
			service = new AchievementApi(context);
			allItems = new ArrayList<IntegralRecord>();
		}

		@Override
		protected String doInBackground(String... params) {
			return loadLatest(params);
		}

		protected String loadLatest(String... params){
			if (isCancelled())
				return null;
			String minId = "2013-10-10 15:15:15 000";
			// The server is first asked whether the records were cleared. If so, both the store
			// and the in-memory list are emptied and the empty page is shown.
			boolean clearAll = service.isCleared(new RequestPacket(), getLoginConfig().getUserName(), 1, minId);
			if(clearAll){
				integralDao.clearAll();
				integrals.clear();
				return "NO_DATAS";
			}
			if(integrals!=null&&integrals.size()>0){
				// Newer records are asked for relative to the first (newest) cached record; when
				// nothing is cached, the fixed starting id above is used.
				minId = integrals.get(0).getRecordId();
			}
			fetchedList = service.fetchIntegrals(new RequestPacket(), getLoginConfig().getUserName(), 1, minId);
			if(fetchedList == null){
				return "ERROR_NET";
			}
			allItems.addAll(fetchedList);
			if(fetchedList!=null && fetchedList.size()>0){
				// A page of 10 or more means the fetch replaces the cache, so the store is emptied
				// before inserting. Otherwise only records whose id the store has not seen are
				// added.
				if(fetchedList.size()>=10){
					integralDao.clearAll();
				}
				for (int i = 0; i < fetchedList.size(); i++) {
					if(integralDao.isNew(fetchedList.get(i).getRecordId())){
						integralDao.insert(fetchedList.get(i));
					}
				}
			}
			return "success";
		}

		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			if (isCancelled())
				return;
			if("success".equals(result)){
				// With 10 or more fetched, the list is replaced outright. A smaller batch first
				// drops records already shown, matched by record id, then goes on the front. The
				// loop runs backwards so removals do not shift unvisited indexes. For example,
				// [r5, r4] plus fetched [r7, r6, r5] gives [r7, r6, r5, r4].
				if(allItems.size()>=10){
					integrals.clear();
					integrals.addAll(allItems);
				}else if(allItems.size()>0){
					for(int i=allItems.size()-1;i>=0;i--){
						for(int j=0;j<integrals.size();j++){
							if(integrals.get(j).getRecordId().equals(allItems.get(i).getRecordId())){
								allItems.remove(i);
								break;
							}
						}
					}
					integrals.addAll(0, allItems);
				}			
				if(allItems!=null&&allItems.size()>0){
					emptyLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
					String integralTotal = allItems.get(0).getTotal();
					totalText.setText(Integer.toString((int)Float.parseFloat(integralTotal)));
				}
				adapter.setData(integrals);
			}else if("NO_DATAS".equals(result)){
				//没有积分记录，显示空白页面
				emptyLayout.setVisibility(View.VISIBLE);
				ImageDisplayUtil.display(R.drawable.pic_empty_beans,emptyImage, context);
				topText.setText(context.getResources().getString(R.string.bean_empty));
				contentLayout.setVisibility(View.GONE);
				adapter.setData(integrals);
			}else if("ERROR_NET".equals(result)){
				ToastHelper.show(getResources().getString(R.string.io_exception));
			}
			// The spinner is stopped for every result code that reaches this point.
			refreshLayout.setRefreshing(false);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			onProgress(values);
		}

		protected void onProgress(String... value) {
			super.onProgressUpdate(value);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelled tasks also check isCancelled at the start of their work, so no late result is
		// applied after destruction.
		if(refreshTask!=null){
			refreshTask.cancel(true);			
		}
		if(loadMoreTask!=null){
			loadMoreTask.cancel(true);
		}
	}
	private LoadMoreIntegralTask loadMoreTask = null;
	public class LoadMoreIntegralTask extends AsyncTask<String, String, String>{

		private AchievementStore integralDao = null;
		private AchievementApi service = null;
		private List<IntegralRecord> fetchedList = null;
		private List<IntegralRecord> cachedList = null;
		private List<IntegralRecord> resultList = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		public LoadMoreIntegralTask(){
			integralDao = AchievementStore.getInstance(context);
			service = new AchievementApi(context);
			resultList = new ArrayList<IntegralRecord>();
		}

		@Override
		protected String doInBackground(String... params) {
			return loadMore(params);
		}
		protected String loadMore(String... params) {
			if (isCancelled())
				return null;
			if(integrals == null || integrals.size() == 0){
				return null;
			}
			// Older records are fetched relative to the last (oldest) one in the list. The local
			// store is tried first, 10 at a time, and the server is asked only when the store has
			// none.
			String maxId = integrals.get(integrals.size()-1).getRecordId();
			cachedList = integralDao.queryIntegrals(maxId, 10);
			if(cachedList==null||cachedList.size()==0){
				if(NetworkUtil.isConnected(context)){
					fetchedList = service.fetchIntegrals(new RequestPacket(), getLoginConfig().getUserName(), 2, maxId);
					if(fetchedList == null){
						return "ERROR_NET";
					}else{
						for (int i = 0; i < fetchedList.size(); i++) {
							if(integralDao.isNew(fetchedList.get(i).getRecordId())){
								integralDao.insert(fetchedList.get(i));
							}
						}
						resultList = fetchedList;						
						// A server page with fewer than 10 records marks the end. The records are
						// still returned and merged.
						if(fetchedList.size()<10){
							return "NO_DATA";
						}
					}
				}else{
					return "NO_NET";
				}
			}else{
				resultList = cachedList;
			}
			return "success";
		}

		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			if (isCancelled())
				return;
			if("NO_NET".equals(result)){
				refreshLayout.setLoading(false);
				ToastHelper.show(getResources().getString(R.string.no_network_note));
				return;
			}else if("ERROR_NET".equals(result)){
				refreshLayout.setLoading(false);
				ToastHelper.show(getResources().getString(R.string.io_exception));
				return;
			}else if("NO_DATA".equals(result)){
				for(int i=0;i<resultList.size();i++){
					// Duplicates are filtered with the records' equals method before appending to
					// the end of the list.
					if(!integrals.contains(resultList.get(i))){
						integrals.add(resultList.get(i));
					}
				}
				// Turning off more data stops later onLoad calls from starting new tasks.
				refreshLayout.setMoreData(false);
				ToastHelper.show(getResources().getString(R.string.datas_loaded_over));
			}else{
				for(int i=0;i<resultList.size();i++){
					if(!integrals.contains(resultList.get(i))){
						integrals.add(resultList.get(i));
					}
				}
			}
			adapter.setData(integrals);
			refreshLayout.setLoading(false);
		}
	}
	
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// what 0 shows a connection toast. what 1 stores any unseen records from
			// pendingIntegrals, then reloads the first 10 cached records and redraws.
			if(msg.what == 0){
				ToastHelper.show(context.getResources().getString(R.string.check_connection));
			}else if(msg.what == 1){
				for (int i = 0; i < pendingIntegrals.size(); i++) {
					if(integralDao.isNew(pendingIntegrals.get(i).getRecordId())){
						integralDao.insert(pendingIntegrals.get(i));
					}
				}
				integrals = integralDao.queryIntegrals(null, 10);
				adapter.notifyDataSetChanged();
			}
		}
	};
	private List<IntegralRecord> pendingIntegrals = new ArrayList<IntegralRecord>();
}
