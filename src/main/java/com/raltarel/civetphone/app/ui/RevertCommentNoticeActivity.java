/*
 * Shows the signed-in user's reply and comment notices for friend-circle posts, read from
 * RevertNoticeDao, and lets the user open a notice's post, delete one notice or delete them all.
 * Nearly all loading, marking read and deleting happens only when the "fromactivity" extra is
 * "friend". init() fills the list with either the first page of notices or only the unread ones,
 * marking unread ones read, and a footer button appends further pages. While resumed, a local
 * broadcast receiver prepends newly arrived unread notices. Posts missing from local storage are
 * fetched by enqueuing NoticeFriendCircleService.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.NoticeFriendCircleService;
import app.util.ToastUtil;

import app.adapter2.CommentNoticeAdapter;
import app.dialog.DialogHelper;
import app.model2.AccountSession;
import app.model2.ChatMessage;
import app.model2.ClickableItem;
import app.ui.view.AlertDialogView;
import app.store.FriendCircleDao;
import app.store.RevertNoticeDao;
import trace.ClickTracer;
import app.util.ImageLoader;
import util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RevertCommentNoticeActivity extends BaseActivity implements AbsListView.OnScrollListener {
	/**
	 * Runs the delayed page load posted by the footer button; its pending callbacks are cleared in
	 * onDestroy.
	 */
	Handler handler;
	private ListView listView;
	private CommentNoticeAdapter adapter;
	/**
	 * Backing list shared with the adapter: the receiver prepends to it, the footer appends pages,
	 * and deletes remove from it, each followed by notifyDataSetChanged.
	 */
	private List<AccountSession> noticeList;
	private List<AccountSession> newItems;
	private View footerView;
	private Button loadMoreButton;
	private ProgressBar loadingProgress;
	private Button deleteButton;
	private int lastVisiblePosition;
	/**
	 * Set by the long-click listener and read later by deleteItemListener to know which row the
	 * dialog refers to.
	 */
	private int selectedPosition;
	private String type = "";
	private LinearLayout emptyLayout;
	private ImageView emptyImage;
	private TextView emptyTitleText;
	private TextView emptyHintText;
	private String fromActivity = null;
	//红点新消息广播监听
	private BroadcastReceiver newNoticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			/** 朋友评论新消息 **/
			if (action.equals("action_new_revert_friendcircle")) {
				// Collects only notices not already in noticeList, so a repeated broadcast does
				// not duplicate rows.
				List<AccountSession> dataList = new ArrayList<AccountSession>();
				List<AccountSession> list = RevertNoticeDao.getInstance(context).getUnreadNotices();
				if(list.size()>0){
					for(int i=0;i<list.size();i++){
						AccountSession account = list.get(i);
						// Every unread notice is marked read, and all that are not already listed
						// are prepended.
						if(!noticeList.contains(account))
							dataList.add(account);
						RevertNoticeDao.getInstance(context).updateReadState(list.get(i).getId(), 1);
					}
					if(dataList.size()>0){
						noticeList.addAll(0, dataList);
					}
				}
				// Refreshes even when nothing was added, since rows may have changed read state.
				adapter.notifyDataSetChanged();
				updateEmptyView();
			}
		}
	};
	private DialogHelper dialogHelper;

	/**
	 * Must run after setContentView and after dialogHelper is created, because it looks up views
	 * and wires listeners that use the helper.
	 */
	private void init() {
		handler = new Handler();
		emptyLayout = (LinearLayout)findViewById(R.id.empty_show);
		emptyImage = (ImageView) findViewById(R.id.empty_image);
		emptyTitleText = (TextView) findViewById(R.id.thost_top);
		emptyHintText = (TextView) findViewById(R.id.thost_down);
		ImageLoader.loadResource(R.drawable.pic_empty_news,emptyImage,context);
		emptyTitleText.setText((context.getResources().getString(R.string.no_moments_news)));

		// Both extras are dereferenced with equals below, so callers are expected to supply them.
		type = getIntent().getStringExtra("type");
		fromActivity =  getIntent().getStringExtra("fromactivity");
		listView = (ListView) findViewById(R.id.comment_notice_listview);
		listView.setOnItemClickListener(itemClickListener);
		noticeList = new ArrayList<AccountSession>();
		newItems = new ArrayList<AccountSession>();
		List<AccountSession> list = new ArrayList<AccountSession>();
		// For any other source the list stays empty, so no notice is loaded or marked read here.
		if(fromActivity.equals("friend")){
			list = RevertNoticeDao.getInstance(context).getUnreadNotices();
		}
		if(list!=null){
			for(int i=0;i<list.size();i++){
				AccountSession account = list.get(i);
				// noticeList is still empty at this point, so every unread notice ends up in
				// newItems.
				if(!noticeList.contains(account))
					newItems.add(account);//new item
				if(fromActivity.equals("friend")){
					RevertNoticeDao.getInstance(context).updateReadState(list.get(i).getId(), 1);
				}
			}
		}
		// With "titlebar", noticeList is empty, so size stays 0 and getNotices(0, 10) loads the
		// first page; otherwise only the unread notices collected above are shown.
		if(type.equals("titlebar")){
			int pageSize = 10;//一页加载的数量
			int size = 0;//数据list的size
			if(noticeList !=null && noticeList.size()>0){
				size = noticeList.size();
			}
			//一次性加载一页数据
			if (fromActivity.equals("friend")) {
				List<AccountSession> resultList = RevertNoticeDao.getInstance(context).getNotices(size, pageSize);
				noticeList.addAll(resultList);
			}
		}else{
			noticeList.addAll(newItems);
		}

		//加载 moreData
		LayoutInflater inflater = getLayoutInflater();
		footerView = inflater.inflate(R.layout.moredata, null);
		loadMoreButton = (Button) footerView.findViewById(R.id.bt_load);
		loadingProgress = (ProgressBar) footerView.findViewById(R.id.pg);
		adapter = new CommentNoticeAdapter(this, noticeList,fromActivity );
		// Added before setAdapter, which older ListView versions require for footers to appear.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);

		//删除所有评论通知
		deleteButton = (Button)findViewById(R.id.bund_ignore_btn);
		deleteButton.setText(context.getResources().getString(R.string.delete_comment));
		deleteButton.setOnClickListener(deleteAllListener);
		
		updateEmptyView();

		//如果评论列表中含有未查询的圈子，则再请求好友圈详情
		for(int i=0; i<noticeList.size(); i++) {
			AccountSession tempAS = noticeList.get(i);
			String sessionId = tempAS.getFriendCircleId();
			if(fromActivity.equals("friend")){
				ChatMessage cm = FriendCircleDao.getInstance(context).findFriendCircle(sessionId);
				if(cm==null){
					cm = FriendCircleDao.getInstance(context).findFriendCircleFallback(sessionId);
				}
				//如果获取不到圈子则调用接口显示
				if(cm==null){
					Intent intent = new Intent(RevertCommentNoticeActivity.this, NoticeFriendCircleService.class);
					intent.putExtra("NoticeFriendCircleId", sessionId);
					intent.putExtra("selranoNo",StringUtil.toSelranoNo(getLoginConfig().getUserJid()));
					NoticeFriendCircleService.enqueue(context, intent);
				}
			}
		}
		listView.setOnScrollListener(this);
		//把moreData点击显示下一页
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClickTracer.onClickStart(v);
				try {
					// Shows the progress bar in place of the button, then waits 2000 ms before
					// loading the next page on the main thread and restoring the button.
					loadingProgress.setVisibility(View.VISIBLE);  
					loadMoreButton.setVisibility(View.GONE);
					handler.postDelayed(new Runnable() {  
						public void run() { 
							loadMoreNotices(); 
							loadMoreButton.setVisibility(View.VISIBLE);
							loadingProgress.setVisibility(View.GONE);  
							adapter.notifyDataSetChanged();
							updateEmptyView();
						}  
					}, 2000);
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});

		//每个条目的长按事件
		listView.setOnItemLongClickListener(itemLongClickListener);

		// Result code 193 with an empty intent is returned to the caller whenever this activity
		// finishes.
		setResult(193, new Intent());
	}

	/** 加载更多消息 **/
	private void loadMoreNotices() {
		int pageSize = 10;//一页加载的数量
		int size = 0;//数据list的size
		if(noticeList !=null){
			size = noticeList.size();
			List<AccountSession> dataList = new ArrayList<AccountSession>();
			if(fromActivity.equals("friend")){
				dataList = RevertNoticeDao.getInstance(context).getNotices(size, pageSize);
			}
			List<AccountSession> nlist = new ArrayList<AccountSession>();
			if(dataList!=null){
				int len = dataList.size();
				for(int i=0;i<len;i++){
					nlist.add(dataList.get(i));
				}
				if(nlist.size()<10){
					footerView.setVisibility(View.INVISIBLE);
				}
				noticeList.addAll(nlist);
				adapter.notifyDataSetChanged();
				updateEmptyView();
			}
			// Toasts only when the list is still empty after the attempted load.
			if(noticeList.size()==0){
				ToastUtil.showToast(context.getResources().getString(R.string.no_news));
			}
		}
	}

	@SuppressLint("NewApi")
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener(){
		public boolean onItemLongClick(AdapterView<?> adapterView,View view, int position, long id) {
			// Positions at or past the list size belong to the footer, so no dialog is shown and
			// the long click is not consumed.
			if(position>=noticeList.size())
				return false;
			selectedPosition = position;
			List<ClickableItem> items = new ArrayList<ClickableItem>();
			ClickableItem delete = new ClickableItem();
			delete.setTitle(getResources().getString(R.string.delete));
			delete.setOnClickListener(deleteItemListener);
			items.add(delete);

			AlertDialogView dialogView = new AlertDialogView(context);
			dialogView.setItems(items);//加入ClickableItem
			dialogHelper.showDialogView(dialogView , true);
			return true;
		}
	};

	private View.OnClickListener deleteItemListener  = new View.OnClickListener() {
		public void onClick(View arg0) {
			ClickTracer.onClickStart(arg0);
			try {
				boolean clearResult = false;
				dialogHelper.dismiss();
				// Only type 2 notices are deleted, by comment id and post id; for other types
				// clearResult stays false and the row remains.
				if(noticeList.get(selectedPosition).getType() == 2){
					clearResult = RevertNoticeDao.getInstance(context).deleteNotice(noticeList.get(selectedPosition).getCommentId(), noticeList.get(selectedPosition).getFriendCircleId());
				}
				// The row is removed from memory only if the database delete succeeded, keeping
				// the list in step with storage.
				if(clearResult){
					noticeList.remove(selectedPosition);
				}

				adapter.notifyDataSetChanged();
				updateEmptyView();
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	//全部删除
	private View.OnClickListener deleteAllListener = new View.OnClickListener(){
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				dialogHelper.showConfirmDialog("", getResources().getString(R.string.delete_friendcircle),
						context.getResources().getString(R.string.cancel), 
						context.getResources().getString(R.string.confirm),
						confirmClearListener, cancelClearListener);
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	//全部删除确定
	private DialogInterface.OnClickListener confirmClearListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,	int which) {
			boolean clearResult = false;
			dialogHelper.dismiss();
			if(fromActivity.equals("friend")){
				// Each stored id is wrapped in a one-element array, and the whole list is passed
				// to deleteNotices in one call.
				List<String> resultList = RevertNoticeDao.getInstance(context).getNoticeIds();
				List<String[]> idList = new ArrayList<String[]>();
				for (int i = 0; i < resultList.size(); i++) {
					String[] tempID = new String[1];
					tempID[0] = resultList.get(i);
					idList.add(tempID);
				}
				clearResult = RevertNoticeDao.getInstance(context).deleteNotices(idList);
				if (clearResult) {
					RevertNoticeDao.getInstance(context).getNoticeIds();
					// After a successful clear the in-memory list is emptied and the footer
					// hidden, since there is nothing left to page through.
					noticeList.clear();
					adapter.notifyDataSetChanged();
					updateEmptyView();
					footerView.setVisibility(View.INVISIBLE);
					ToastUtil.showSuccessToast(context.getResources().getString(R.string.clear_all_storage_success));
				}
			}
		}
	};

	//全部删除取消
	private DialogInterface.OnClickListener cancelClearListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,	int which) {
			dialogHelper.dismiss();
		}
	};

	//刷新视图
	private void updateEmptyView(){
		// Decides visibility from the ids still stored in the DAO, not from noticeList: if no
		// notice is unread in the non-titlebar mode, the list is empty but the list view is still
		// shown when older notices exist.
		List<String> list = RevertNoticeDao.getInstance(context).getNoticeIds();
		if(fromActivity.equals("friend")){
			if (list != null && list.size()>0) {
				emptyLayout.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.revert_comment_notice);
		initTopBar(getResources().getString(R.string.news));
		dialogHelper = new DialogHelper(this);
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		newNoticeReceiver = null;
		// Removes any pending 2-second page load so it cannot touch views after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		noticeList = null;
		newItems = null;
		itemLongClickListener = null;
		deleteAllListener = null;
		itemClickListener = null;
	}

	@Override
	public void onPause() {
		if (newNoticeReceiver != null) {
			// Paired with the registration in onResume, so new-notice broadcasts are handled only
			// while the activity is in the foreground.
			AppContext.getLocalBroadcastManager().unregisterReceiver(newNoticeReceiver);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// The receiver is registered only for the "friend" source, matching the only mode in which
		// it has data to load.
		if(fromActivity.equals("friend")){
			// 接收好友圈评论新消息广播
			IntentFilter newNoticefilter = new IntentFilter();
			newNoticefilter.addAction("action_new_revert_friendcircle");

			// 动态注册评论新消息广播
			AppContext.getLocalBroadcastManager().registerReceiver(newNoticeReceiver, newNoticefilter);
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Index of the last row on screen, e.g. first 3 with 5 visible gives 7.
		lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			adapter.getCount();
		}
	}


	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			ClickTracer.onItemClickStart(view, position);
			try {
				// Clicks on the footer row are ignored.
				if(position>=noticeList.size())
					return;
				if(fromActivity.equals("friend")){
					AccountSession accountSession = noticeList.get(position);

					ChatMessage cm = FriendCircleDao.getInstance(context).findFriendCircle(accountSession.getFriendCircleId());
					if(cm == null){
						cm = FriendCircleDao.getInstance(context).findFriendCircleFallback(accountSession.getFriendCircleId());
					}
					// A type 3 notice is not treated as deleted when its post is missing, but it
					// also never opens the detail screen below.
					if(cm == null){
						if(accountSession.getType()!=3){
							ToastUtil.showToast(context.getResources().getString(R.string.friendcircle_deleted));
							return;
						}
					}
					if(accountSession.getType()!=3){
						Intent intent = new Intent();
						intent.setClass(context, PersonalDynamicDetailActivity.class);
						intent.putExtra("friendCircleID", accountSession.getFriendCircleId());
						// Marks the detail screen as opened from a notice.
						intent.putExtra("fromNotice", 1);
						startActivity(intent);
					}
				}
			} finally {
				ClickTracer.onItemClickEnd();
			}
		}
	};

}
