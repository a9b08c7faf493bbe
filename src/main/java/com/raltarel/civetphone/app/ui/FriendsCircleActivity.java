/*
 * Shows a feed of posts held in the static friendInfoList, first read from FriendCircleDao and
 * then kept current by RefreshFriendsTask (pull-down, resume, broadcasts, double tap on the title)
 * and extended by LoadMoreFriendsTask (pull-up). Replies are fetched off the main thread by
 * refreshFriendCricleList and merged into the posts on the main thread through adapterHandler;
 * local likes, deletions and posting results edit the same list, re-sort it and notify the
 * adapter. The header background can come from a picker-and-crop flow, the camera or a cover
 * chooser; each path stores a record in FriendCircleDao and queues FriendPostRevertService.
 * onCreate must run initValue before initLayout and then registerReceivers, and onResume registers
 * the reply-notice receiver that onPause unregisters.
 */
package com.raltarel.civetphone.app.ui;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.CollectUpdateService;
import com.raltarel.civetphone.app.service.FriendCircleService;
import com.raltarel.civetphone.app.service.FriendPostRevertService;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.FriendView.FriendCircleListView;
import com.raltarel.view.widget.FriendView.FriendCircleManager;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import com.raltarel.view.widget.RoundRectImageView;
import app.util.ToastUtil;
import com.raltarel.view.widget.input.InputComponent;

import app.adapter2.FriendCircleAdapter;

import api.bridge.TextApi;

import app.contact.ImageCache;

import app.api.DefaultResultListener;

import selrano.config.AppConstant;

import app.dialog.DialogHelper;

import logging.Logger;

import app.model2.AccountSession;
import app.model2.ChatMessage;
import app.model2.ClickableItem;
import app.model2.MessageRecord;
import app.model2.UserProfile;

import app.ui.view.AlertDialogView;

import app.store.CollectDao;
import app.store.ContacterManager;
import app.store.FriendCircleDao;
import app.store.NoticeManager;
import app.store.NotificationHelper;
import app.store.RevertNoticeDao;
import app.store.VCardDao;

import trace.ClickTracer;

import app.util.SelranoUtil;
import util.DateUtil;
import app.util.ImageLoader;
import app.util.ImageUtils;
import util.PermissionUtil;
import util.StringUtil;
import app.util.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendsCircleActivity  extends BaseActivity{
	
	public static final  int  NET_ERROR = 1;
	
	/*存放朋友圈最多条数文章*/
	public static List<ChatMessage> friendInfoList = new ArrayList<ChatMessage>();
	/**
	 * Static, so it stays false for the rest of the process once the first initLayout has run;
	 * later instances of this screen reuse the static list and do not run the first page query
	 * again.
	 */
	public static boolean bFirst = true;
	/**
	 * When true, initLayout queries again over the span between the list's first and last publish
	 * times, passing the last item's time first and the first item's time second.
	 */
	public static boolean bChange = false;

	/**
	 * Filled from the "saveCameraPath" extra when request 2 returns, and set back to null after
	 * each use, so the next capture reads the extra again.
	 */
	public String cameraImagePath;
	public ImageButton postWordPicButton;
	/**
	 * Set in initValue and cleared in onDestroy, so getInstance returns null before onCreate and
	 * after onDestroy.
	 */
	public static FriendsCircleActivity instance;

	/**
	 * These managers are assigned in initValue; initLayout and every list helper below use them,
	 * so they must not be read before onCreate.
	 */
	public NoticeManager pageManager;
	public FriendCircleDao  friendsManager;
	public TextApi friendController;
	public  VCardDao vCardManager;
	public ContacterManager friendCacheManager;
	/**
	 * The bare login user id; completeFriendItemInfo and collectFriendContent add the XMPP domain
	 * to it where a full address is needed.
	 */
	public String currentUserId;
	/**
	 * Static and set back to null in onDestroy.
	 */
	public static InputComponent inputComponent;
	public DialogHelper friendHelper;
	public FriendCircleListView friendCircleListView;
	public SwipeRefreshAndLoadMoreLayout refreshLayout;//刷新控件
	public FriendCircleAdapter friendCircleAdapter;//朋友圈适配器
	/**
	 * Each headRefresh replaces this with a new task; onDestroy cancels whichever is stored.
	 */
	public RefreshFriendsTask refreshTask;//刷新接口
	public LoadMoreFriendsTask loadMoreTask;//加载更多接口
	/**
	 * Read from getSliptSwitch in initLayout, used as the start time for each LoadMoreFriendsTask,
	 * and written to the "friend_last_update_time" preference in onDestroy.
	 */
	public String lastUpdateTime;
	public int pageNum = 1;
	/**
	 * Row limit of the first database query in initLayout.
	 */
	public int pageDataNum = 10;//刷新页面所要数据
	public boolean isRefresh = false;//刷新状态标识
	public ClipboardManager clipboardManager;
	/**
	 * Created lazily by whichever of loadBackground, onPause or onDestroy needs it first.
	 */
	public SharedPreferences prefs;
	public boolean personReturned;
	/**
	 * Taken from getDeviceChange in loadBackground; 1, or 0 with no local background record, makes
	 * that method ask the server for the background.
	 */
	public int splitSwitchState;

	/**
	 * These two fields carry RefreshFriendsTask results from doInBackground to onPostExecute,
	 * which sets them back to null when it finishes.
	 */
	public List<ChatMessage> updateFriendItemInfosFromWeb = new ArrayList<ChatMessage>();
	public List<UserProfile>  updateFriendCircleRevertInfosFromWeb   = new ArrayList<>();
	public List<String> deleteArticleIDs = new ArrayList<String>();
	/**
	 * Carries the page found by LoadMoreFriendsTask.doInBackground to its onPostExecute.
	 */
	public List<ChatMessage>  tmpFriendinfo = new ArrayList<ChatMessage>();
	/**
	 * Overwritten by every complete* helper with the card of the last sender looked up, so it
	 * reflects whichever post or reply was processed most recently.
	 */
	public VCardInfo currentVCard;
	
	public ArrayList<UserProfile>friendCircleRevertInfos = new ArrayList<UserProfile>();
	public ArrayList<UserProfile>tempFriendCircleRevertInfos = new ArrayList<UserProfile>();
	public List<String> deleteArticleDownIDs =  new ArrayList<String>();
	
	//是否已加载到最后一页
	public static Boolean hasNoMoreData = false;

	/**
	 * Target file of the crop started by startPhotoCrop; getBgImageUri creates it empty when it
	 * does not exist yet.
	 */
	public String backgroundImagePath = AppConstant.externalStoragePath + File.separator
			+ "Pictures/Believe" + File.separator + "background.png";
	/**
	 * The background record loaded from the database in loadBackground; the network thread
	 * compares the server record with it.
	 */
	public MessageRecord currentBgInfo = null;

	/**
	 * Created with no Looper, so it runs on the thread that builds the activity, which is the main
	 * thread. Message what 0 carries the replies fetched by refreshFriendCricleList; any other
	 * message only refreshes the adapter. Posted Runnables from the same method also run here, in
	 * the order they were queued.
	 */
	public Handler adapterHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what ==0){
				// Each reply names its post through getGender(), which is compared with each
				// post's getReply().
				ArrayList<UserProfile> friendCircleRevertInfos2 = (ArrayList<UserProfile>)msg.obj;
				if(friendCircleRevertInfos2!=null && friendCircleRevertInfos2.size()>0){
					for (int i = 0; i < friendCircleRevertInfos2.size(); i++) {
						UserProfile circleRevertInfo2 = friendCircleRevertInfos2.get(i);
						String arID = circleRevertInfo2.getGender();
						for (int j = 0; j < friendInfoList.size(); j++) {
							if(friendInfoList.get(j).getReply().equals(arID)){
								if(friendInfoList.get(j).getUsers()!=null){
									// Level 1 adds the reply with names filled in. Any other level
									// removes the first existing reply on that post whose
									// getNickname() is equal, and only that one.
									if(circleRevertInfo2.getLevel()==1){
										friendInfoList.get(j).getUsers().add(completeRevertInfo(circleRevertInfo2));
									}else{
										// Posts whose reply list is null are skipped, so a reply
										// for such a post is dropped.
										for (int k = 0; k < friendInfoList.get(j).getUsers().size(); k++) {
											UserProfile friendCircleRevertInfo3 = friendInfoList.get(j).getUsers().get(k);
											if(friendCircleRevertInfo3 .getNickname().equals(circleRevertInfo2.getNickname())){
												friendInfoList.get(j).getUsers().remove(k);
												break;
											}
										}
									} 	
								}
								// Only the first post with a matching id is updated for each
								// reply.
								break;
							}
						}
					}
					// Sorting uses ChatMessage's own ordering, the same one applied everywhere
					// else the list changes.
					Collections.sort(friendInfoList);
				}
			}
			// Null after onDestroy; a message still queued then skips the redraw.
			if (friendCircleAdapter != null) {
				friendCircleAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Passed to prepareRefresh as the reply page size.
	 */
	public int revertPageSize =10;
	
	/**
	 * Set from ISCLEAR by each refresh; 1 makes onPostExecute drop the local list before adding
	 * the fetched posts.
	 */
	public int clearFlag = 0;
	/**
	 * Read from getSliptSwitch in onResume; onPause saves these values again when the layout
	 * reports -1 for both position and child top.
	 */
	public int savedScrollPosition = 0;
	public int savedChildTop = 0;

	//双击置顶判断条件
	public long firstTouchTime = 0;
	/**
	 * Together with firstTouchTime, these track DOWN events on the title for the double tap to top
	 * described in initLayout.
	 */
	public long secondTouchTime = 0;
	public int tapCount = 0;

	//是否需要刷新的标志位
	public boolean needRefresh = true;

	//通知
	public EmojiTextView noticeCountView;
	public RoundRectImageView noticeUserIcon;
	/**
	 * Receives the MessageRecord sent from loadBackground's worker thread, so the image is set on
	 * the main thread; onDestroy sets it to null.
	 */
	public Handler bgHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			setBgImage(((MessageRecord) msg.obj).getPath());
		}
	};
	/**
	 * Posting to refreshLayout runs the refresh on the main thread after the layout's pending
	 * work; once onDestroy has nulled refreshLayout the broadcast does nothing.
	 */
	public BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log(Log.DEBUG,"tmp=======noticeReceiver");
			if (refreshLayout != null){
				refreshLayout.post(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(true);
						headRefresh();
					}
				});
			}
		}
	};

	/**
	 * The post's level is set to 0 here, the same level the offline branch of onActivityResult
	 * gives together with markSendFailed. The intent must carry "friendInfoList_update", and only
	 * the first post with the same reply id changes.
	 */
	public BroadcastReceiver friendUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log(Log.DEBUG,"tmp=======serviceReceiver");
			ToastUtil.show(getResources().getString(R.string.submit_error));
			ChatMessage friendInfo = (ChatMessage) intent.getSerializableExtra("friendInfoList_update");
			for(int i=0;i<friendInfoList.size();i++){
				if(friendInfoList.get(i).getReply().equals(friendInfo.getReply())){
					friendInfoList.get(i).setLevel(0);
					break;
				}
			}
			if (friendCircleAdapter != null) {
				friendCircleAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * A new thread is needed because refreshFriendCricleList makes TextApi network calls; that
	 * method then sends its list changes back through adapterHandler.
	 */
	public BroadcastReceiver revertUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log(Log.DEBUG,"tmp=======revertServiceReceiver");
			new Thread(){
				@Override
				public void run() {
					refreshFriendCricleList(true, null, true, null);
				}
			}.start();
		}
	};
	
	/**
	 * The action check repeats the filter set in registerReceivers, so only
	 * "friend_circle_article_change_action" starts a refresh.
	 */
	public BroadcastReceiver articleChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log(Log.DEBUG,"tmp=======receiverDetail");
			String action = intent.getAction();
			if("friend_circle_article_change_action".equals(action)){
				if (refreshLayout != null){
					refreshLayout.post(new Runnable() {
						@Override
						public void run() {
							refreshLayout.setRefreshing(true);
							headRefresh();
						}
					});
				}
			}
		}
	};

	/**
	 * Returning true consumes the editor action in every case.
	 */
	public TextView.OnEditorActionListener inputEditorListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
			String sendMesage = inputComponent.getInputContent();
			// An empty entry only shows a prompt and leaves the input open.
			if("".equals(sendMesage)){
				showToast(context.getResources().getString(R.string.input_null_prompt));
			}else{
				// If clearing the field throws, the text is put back and a failure toast is shown;
				// the input is closed either way.
				try {
					inputComponent.setInputContent("");
				} catch (Exception e) {
					e.printStackTrace();
					showToast(context.getResources().getString(R.string.msg_send_failed));
					inputComponent.setInputContent(sendMesage);
				}
				inputComponent.finishInput();
			}
			return true;
		}
	};

	/**
	 * Opens a two-item dialog: the first item opens the image and video picker, the second opens
	 * video recording. ClickTracer start and end are paired through finally, even if building the
	 * dialog throws.
	 */
	public View.OnClickListener addPostClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				List<ClickableItem> items = new ArrayList<ClickableItem>();
				ClickableItem item1 = new ClickableItem();
				item1.setText(getResources().getString(R.string.take_phone));
				item1.setOnClickListener(takePhoneListener);
				items.add(item1);
				ClickableItem item2 = new ClickableItem();
				item2.setText(getResources().getString(R.string.small_video));
				item2.setOnClickListener(samllVideoListener);
				items.add(item2);
				AlertDialogView dialogView = new AlertDialogView(context);
				dialogView.setItems(items);
				friendHelper.show(dialogView,true);
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	/**
	 * A long press skips the dialog and opens a text-only post with request code 196.
	 */
	public View.OnLongClickListener addPostLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			Intent intent = new Intent();
			intent.setClass(context, PostWordPictureActivity.class);
			intent.putExtra("activity", "all");
			intent.putExtra("poststyle", "onlywords");
			startActivityForResult(intent, 196);
			friendHelper.dismiss();
			return true;
		}
	};

    /**
     * Builds a timestamped .3gp path under the user's chat image folder, then opens
     * VideoRecordActivity only when camera and audio permission are in place and audio can
     * actually be recorded.
     */
    public View.OnClickListener samllVideoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				Calendar calendar = Calendar.getInstance();
					String date = DateUtil.formatCalendar(calendar,"yyyy-MM-dd HH:mm:ss SSS");
					// Swapping ':' for '-' keeps the file name free of colons, so it becomes
					// "yyyy-MM-dd HH-mm-ss SSS".
					date = date.replace(':', '-');
					String recordVideoPath = ImageUtils.joinPath(ImageUtils.chatImgDir, getLoginConfig().getUserId())+ File.separator+"chat_"+ getLoginConfig().getUserId() + "_"+date+".3gp";
					// Request code 51 ties this check to case 51 of onRequestPermissionsResult,
					// which builds the same recording intent once permissions are granted.
					if(PermissionUtil.checkPermissions(FriendsCircleActivity.this,new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO},51)){
						// The dialog is dismissed here because the return below skips the dismiss
						// call that follows the if block.
						if(PermissionUtil.isAudioRecordable()){
							Intent intent = new Intent(context, VideoRecordActivity.class);
							intent.putExtra("video_file_path", recordVideoPath);
							intent.putExtra("video_max_duration", (long)context.getResources().getInteger(R.integer.video_duration_limit_friend));
							intent.putExtra("from", 1);
							startActivityForResult(intent, 196);
						}else{
							friendHelper.dismiss();
							showPermissionDialog(context.getResources().getString(R.string.audio_permission));
							return;
						}
					}
					friendHelper.dismiss();
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};
	/**
	 * The picker allows up to 9 selections; onActivityResult passes its 297 and 298 results on to
	 * PostWordPictureActivity.
	 */
	public View.OnClickListener takePhoneListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ClickTracer.onClickStart(view);
			try {
				Intent intent = new Intent();
				intent.setClass(context, MultiChoiceAllSdcardImageAndVideoActivity.class);
				intent.putExtra("limitsize",9);
				intent.putExtra("from","postword");
	            startActivityForResult(intent, 196);
	            friendHelper.dismiss();
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};
	
	/**
	 * Must run before initLayout: the first query, completeFriendItemInfo and the adapter all use
	 * the managers and the instance set here.
	 */
	public final void initValue() {
		instance = this;

		pageManager = NoticeManager.getInstance(context);
		vCardManager = VCardDao.getInstance(context);
		friendCacheManager = ContacterManager.getInstance(context);
		friendsManager = FriendCircleDao.getInstance(context);
		friendController = new TextApi(context);
		friendHelper = new DialogHelper(this);
		currentUserId = getLoginConfig().getUserId();

		//获取剪切板管理器
		clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/*朋友圈布局*/
	public final void initLayout() {
		lastUpdateTime = getSliptSwitch().getFriendLastUpdateTime();

		friendCircleListView = (FriendCircleListView) findViewById(R.id.friend_circle_listview);

		noticeCountView = (EmojiTextView) findViewById(R.id.notice_count);
		noticeCountView.setAllowChangeFontSize(true);
		noticeCountView.setFontSizeType(3);
		noticeUserIcon = (RoundRectImageView)findViewById(R.id.notice_usericon);
		noticeUserIcon.setType(1);
		noticeUserIcon.setBorderRadius(7);
		
		// The first page is read from the database and names, sex and local image paths are filled
		// in before the adapter sees it.
		if(bFirst){
			friendInfoList = friendsManager.queryFriendInfos(null, null, 0, pageDataNum);
			friendInfoList = completeFriendItemInfo(friendInfoList);
			bFirst = false;
		}
		if(bChange){//内容有变化的话
			if(friendInfoList!=null&&friendInfoList.size()>0){
				// The list is kept sorted, so item 0 and the last item give the two ends of the
				// span already shown.
				String startTaskTime = friendInfoList.get(0).getPublishTime();
				String endTaskTime = friendInfoList.get(friendInfoList.size()-1).getPublishTime();
				friendInfoList = friendsManager.queryFriendInfos(endTaskTime, startTaskTime, 0, 0);
				friendInfoList = completeFriendItemInfo(friendInfoList);
			}
		}
		// instance is passed to the adapter, which is why it is set in initValue first.
		friendCircleAdapter = new FriendCircleAdapter(friendInfoList, instance);
		friendCircleListView.setAdapter(friendCircleAdapter);
		
		
		postWordPicButton = (ImageButton) findViewById(R.id.post_word_pic_btn);
		postWordPicButton.setVisibility(View.VISIBLE);
		postWordPicButton.setOnClickListener(addPostClickListener);
		// The list's tryButton opens the same post dialog as the header button.
		friendCircleListView.tryButton.setOnClickListener(addPostClickListener);
		postWordPicButton.setOnLongClickListener(addPostLongClickListener);
		
		inputComponent = (InputComponent) findViewById(R.id.input_component);
		inputComponent.setVisibility(View.GONE);
		inputComponent.setMode(3);//设置输入框类型，类型为评论
		inputComponent.setInputEditorActionListener(inputEditorListener);
		inputComponent.setInputEditClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.onClickStart(v);
				try {
					inputComponent.showInput();
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});
		// Tapping the component hides the soft keyboard through the focused view's window token
		// and hides the component.
		inputComponent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.onClickStart(v);
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(instance.getCurrentFocus().getWindowToken(), 0);
					inputComponent.setVisibility(View.GONE);
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});
		// Returning false lets the list keep handling the touch, so scrolling still works while
		// the keyboard and comment box are hidden.
		friendCircleListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (instance != null) {
					if (instance.getCurrentFocus() != null) {
						imm.hideSoftInputFromWindow(instance.getCurrentFocus().getWindowToken(), 0);
						inputComponent.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});
		
		refreshLayout = (SwipeRefreshAndLoadMoreLayout) findViewById(R.id.friend_circle_refresh_view);
		refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
		refreshLayout.bindListView(context, friendCircleListView);
	    // Load-more starts enabled; LoadMoreFriendsTask turns it off at the last page, and a
	    // refresh with clearFlag 1 turns it back on.
	    refreshLayout.setMoreData(true);
		//设置下拉监听
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				ClickTracer.onRefreshStart();
				try {
					headRefresh();
				} finally {
					ClickTracer.onRefreshEnd();
				}
			}
		});
		//设置上拉监听
		refreshLayout.setOnLoadListener(new SwipeRefreshAndLoadMoreLayout.LoadMoreListener() {
			@Override
			public void onLoad() {
				try {
					// Without a network the loading footer is stopped here, because no task will
					// run to stop it.
					if (SystemUtil.isNetworkAvailable(context)) {
						if(friendInfoList.size()>=0){
							// execute() uses AsyncTask's serial executor, while headRefresh uses
							// THREAD_POOL_EXECUTOR, so a refresh is not queued behind a page load.
							loadMoreTask = new LoadMoreFriendsTask();
							loadMoreTask.execute();
						}else {
							refreshLayout.setLoading(false);
							ToastUtil.show(context.getResources().getString(R.string.friendcircle_load_finsh));
						}
					} else {
						ToastUtil.show(getResources().getString(R.string.check_connection));
						refreshLayout.setLoading(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Two DOWN events within 500 ms scroll to the top and refresh. For taps at 0 ms and 300
		// ms, the second tap makes tapCount 2 and the gap is under 500, so it acts. For taps at 0
		// ms and 700 ms, the second DOWN first resets tapCount to 0 and then counts 1, so it
		// becomes a new first tap. Returning false leaves the touch to the title view.
		titleView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){  //按下
					/*实现思路是确保两次DOWN_ACTION在500ms之间，由于只判断DOWN_ACTION
					  所以没有两次点击的界面要求,也就是说只要连续两次DOWN就会执行判断
					  没有两次UP的判断，所以连续点击两次确保两次在一个区域就可以*/
					 if(firstTouchTime != 0&&System.currentTimeMillis()-firstTouchTime>500){//500ms第一次计时
						 tapCount=0;
					 }
					 tapCount++;
					 if(tapCount==1){//第一次
						 firstTouchTime = System.currentTimeMillis();

					 }else if(tapCount==2){//第二次
						 secondTouchTime = System.currentTimeMillis();
						 if(secondTouchTime-firstTouchTime<500){
							 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								 friendCircleListView.setSelectionFromTop(0, 0);
							 }else {
								 friendCircleListView.scrollTo(0,0);
							 }
							 if (refreshLayout != null){
								 refreshLayout.post(new Runnable() {
									 @Override
									 public void run() {
										 refreshLayout.setRefreshing(true);
										 headRefresh();
									 }
								 });
							 }
						 }
						 //计数清零
						 tapCount = 0;
						 firstTouchTime = 0;
						 secondTouchTime = 0;
					 }
				}
				return false;
			}
		});
	}

	/*获取本地朋友圈数据*/
	public class LoadMoreFriendsTask extends
			AsyncTask<String, String, String> {
		/**
		 * Runs prepareLoadMore with the current list and lastUpdateTime, then copies
		 * TEMPDOWNFRIENDINFOS into tmpFriendinfo and ISLOAD into hasNoMoreData. Those fields carry
		 * the page to onPostExecute on the main thread; the returned string is always null.
		 */
		@Override
		public String doInBackground(String... args) {
			if(isCancelled())
				return null;
			FriendCircleManager friendCircleManager = new FriendCircleManager(context);
			String startTaskTime = lastUpdateTime;
			friendCircleManager.prepareLoadMore(friendInfoList, startTaskTime);
			EnumMap<FriendCircleManager.PageStateKey, Object> maps = friendCircleManager.getPageState();
			Set<Map.Entry<FriendCircleManager.PageStateKey, Object>> entries = maps.entrySet();
			Iterator iterator = entries.iterator();
			tmpFriendinfo =  (List<ChatMessage> )maps.get(FriendCircleManager.PageStateKey.TEMPDOWNFRIENDINFOS);
			// ISLOAD being true means the page just read is the last one.
			hasNoMoreData =  (Boolean)maps.get(FriendCircleManager.PageStateKey.ISLOAD);//是否拉到最后一页
			return null;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			if(isCancelled())
				return;
			// Posts already present with the same reply id are removed before the page is added,
			// so an overlapping page replaces copies instead of duplicating them. For a list A, B,
			// C and a page C', D, C is dropped and the sorted result is A, B, C', D.
			if (tmpFriendinfo != null) {
				if (friendInfoList != null) {
					List<ChatMessage> deleteList = new ArrayList<ChatMessage>();
					for (int i = 0; i < friendInfoList.size(); i++) {
						for (int j = 0; j < tmpFriendinfo.size(); j++) {
							if (friendInfoList.get(i).getReply().equals(tmpFriendinfo.get(j).getReply())) {
								deleteList.add(friendInfoList.get(i));
							}
						}
					}
					friendInfoList.removeAll(deleteList);
				}

				friendInfoList.addAll(tmpFriendinfo);
				Collections.sort(friendInfoList);
				friendCircleAdapter.notifyDataSetChanged();
				// At the last page load-more is turned off, so later pull-ups start no task.
				if (hasNoMoreData) {
					refreshLayout.setMoreData(false);
				}
			}
			// The footer is stopped even when the page came back null.
			if(refreshLayout !=null){
				refreshLayout.setLoading(false);
			}
		}

	}

	/**
	 * Handles the two request codes used here: 51 from the video button and 52 for the camera.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 51: {
				// Every entry in grantResults must be PERMISSION_GRANTED, and an empty array is
				// treated as denied. On success the recording screen opens with the same path
				// scheme and limits as samllVideoListener.
				boolean resultFlag = true;
				if(grantResults.length>0){
					for(int i=0;i<grantResults.length;i++){
						resultFlag = (resultFlag&&(grantResults[i]==PackageManager.PERMISSION_GRANTED)?true:false);
					}
				}else{
					resultFlag = false;
				}
				if(resultFlag){
					Calendar calendar = Calendar.getInstance();
					String date = DateUtil.formatCalendar(calendar,"yyyy-MM-dd HH:mm:ss SSS");
					date = date.replace(':', '-');
					String recordVideoPath = ImageUtils.joinPath(ImageUtils.chatImgDir, getLoginConfig().getUserId())+ File.separator+"chat_"+ getLoginConfig().getUserId() + "_"+date+".3gp";
					Intent intent = new Intent(context, VideoRecordActivity.class);
					intent.putExtra("video_file_path", recordVideoPath);
					intent.putExtra("video_max_duration", (long)context.getResources().getInteger(R.integer.video_duration_limit_friend));
					intent.putExtra("from", 1);
					startActivityForResult(intent, 196);
				}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ){
						showPermissionDialog(context.getResources().getString(R.string.video_permission));
					}else if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
						showPermissionDialog(context.getResources().getString(R.string.audio_permission));
					}else if( ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ){
						showPermissionDialog(context.getResources().getString(R.string.camera_permission));
					}
				}
				break;
			}
			// With camera permission granted, CameraActivity opens with request code 2, whose
			// result onActivityResult saves as the background.
			case 52:{
				if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
					Intent openCameraIntent = new Intent(this, CameraActivity.class);
					startActivityForResult(openCameraIntent, 2);
				}else{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						showPermissionDialog(context.getResources().getString(R.string.camera_permission));
					}
				}
				break;
			}
		}
	}

	/**
	 * Only sets personReturned, for the "friend_circle_person_return" action.
	 */
	public BroadcastReceiver personReturnReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	Logger.log(Log.DEBUG,"tmp=======returnReceiver");
	    	String action = intent.getAction();
			if("friend_circle_person_return".equals(action)){
				personReturned = true;
			}
	    }
	};

	/**
	 * All five receivers are registered with the app's LocalBroadcastManager, so only broadcasts
	 * sent through that manager reach them; onDestroy unregisters each of them.
	 * revertNoticeReceiver is handled separately in onResume and onPause.
	 */
	public final void registerReceivers(){
		//receiverReturn
	    IntentFilter inFilter = new IntentFilter();
		inFilter.addAction("friend_circle_person_return");
		AppContext.getLocalBroadcastManager().registerReceiver(personReturnReceiver, inFilter);

		//receiverDetail
		IntentFilter articleChangeFillter = new IntentFilter();
		articleChangeFillter.addAction("friend_circle_article_change_action");
		AppContext.getLocalBroadcastManager().registerReceiver(articleChangeReceiver, articleChangeFillter);

		IntentFilter serviceFilter = new IntentFilter("friendcircle_update");
		AppContext.getLocalBroadcastManager().registerReceiver(friendUpdateReceiver, serviceFilter);
		IntentFilter filter = new IntentFilter("friendrevert_update");
		AppContext.getLocalBroadcastManager().registerReceiver(revertUpdateReceiver, filter);

		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("action_refresh_notice");
		AppContext.getLocalBroadcastManager().registerReceiver(noticeReceiver, filter2);
	}

	/**
	 * When the unread reply count is above 0, shows the count badge and the avatar of the first
	 * notice's sender; with no unread replies nothing is changed here, and onPause hides the
	 * badge.
	 */
	public final void updateRevertNotice(){
		//顺便把更新红点
		int i = RevertNoticeDao.getInstance(context).getUnreadCount();
		if(i > 0){
			String count = Integer.toString(i);
			noticeCountView.setTextString(count);
			friendCircleListView.noticeLayout.setVisibility(View.VISIBLE);
			List<AccountSession> sessions = RevertNoticeDao.getInstance(context).getNotices();
			if(sessions.size()>0){
				// The sender comes from the stored reply when it can be found, and from the
				// notice's sender JID otherwise.
				UserProfile circleRevertInfo = RevertNoticeDao.getInstance(context).getRevertInfo(sessions.get(0).getRevertId());
				String icon = null;
				if(circleRevertInfo != null){
					icon = circleRevertInfo.getSenderId();
				}else {
					icon = sessions.get(0).getSenderJid();
				}
				if(icon != null){
					String filename = AppConstant.appFilesPath + File.separator + ImageUtils.accountImgDir+ File.separator+ StringUtil.getUserPart(icon);
						if(currentVCard != null && currentVCard.getSex().equals(context.getResources().getString(R.string.sex_woman))){
							ImageUtils.loadContactAvatar(context,icon,noticeUserIcon, R.drawable.pin_person_nophoto_50);
						}else{
							ImageUtils.loadContactAvatar(context,icon,noticeUserIcon, R.drawable.pin_person_nophoto_50);
						}
					friendCircleAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/*背景图片变化*/
	public final void saveBgImage(String PATH) {
		// getBgImageUri creates this file empty, so the length check skips decoding when nothing
		// was written (a missing file also has length 0). The record is saved whether or not the
		// image was shown, with type 1 and synced 0.
		if(new File(PATH).length()>0){
			Logger.debug("LOCALPATH",PATH);
			Bitmap bitmapbg = BitmapFactory.decodeFile(PATH);
			friendCircleListView.backgroundImage.setImageBitmap(bitmapbg);
		}
		MessageRecord  bgInfo = new MessageRecord();
		bgInfo.setUserId(currentUserId);
		bgInfo.setPath(PATH);
		bgInfo.setType(1);
		bgInfo.setSynced(0);
		friendsManager.saveBackground(bgInfo);
		// The upload service is queued only when online; offline, the unsynced record stays in the
		// database.
		if (SystemUtil.isNetworkAvailable(context)) {
			Intent intent = new Intent(this, FriendPostRevertService.class);
			FriendPostRevertService.enqueue(context, intent);
		} else {
			ToastUtil.show(context.getResources().getString(R.string.check_connection));
		}
	}

	/**
	 * Shows the locally stored background first, then asks the server on a worker thread when the
	 * device-change flag is 1, or when it is 0 and no local record exists.
	 */
	public final void loadBackground() {
		currentBgInfo = friendsManager.getBackground(currentUserId);
		if (currentBgInfo != null && StringUtil.hasValue(currentBgInfo.getPath())) {
			setBgImage(currentBgInfo.getPath());
		}
		splitSwitchState = getSliptSwitch().getDeviceChange();
		if (splitSwitchState == 1 || (splitSwitchState == 0 && currentBgInfo == null)) {
			if (SystemUtil.isNetworkAvailable(context)) {
				new Thread() {
					@Override
					public void run() {
						MessageRecord bgInfo = friendController.getBackground(new DefaultResultListener(), currentUserId + "/" + currentUserId);
						if (bgInfo != null && StringUtil.hasValue(bgInfo.getPath())) {
							// The server image is shown and stored with synced 1 only when it
							// differs from the local path. An unchanged path leaves both the
							// screen and the database as they were.
							if (currentBgInfo == null || !StringUtil.hasValue(currentBgInfo.getPath()) || !currentBgInfo.getPath().equals(bgInfo.getPath())) {
								// bgHandler is null after onDestroy, and this thread can outlive
								// the activity.
								if (bgHandler != null) {
									bgHandler.obtainMessage(1, bgInfo).sendToTarget();
									bgInfo.setSynced(1);
									friendsManager.saveBackground(bgInfo);
								}
							}
						}
						// Any non-null server answer resets "device_change" to 0, so the next
						// resume does not ask the server again because of a device change.
						if(bgInfo != null){
							if (prefs == null) {
								prefs = context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
							}
							prefs.edit().putInt("device_change", 0).apply();
						}
					}
				}.start();
			}else{
				ToastUtil.show(context.getResources().getString(R.string.check_connection));
			}
		}
	}

	/**
	 * Deletes the post and its replies from the database, then removes the first post in memory
	 * with the same reply id.
	 */
	public void refreshOfflineFriendCricleList(String reply) {
		friendsManager.deleteArticle(reply);
		friendsManager.deleteReverts(reply);
		for (int i = 0; i < friendInfoList.size(); i++) {
			if(friendInfoList.get(i).getReply().equals(reply)){
				friendInfoList.remove(i);
				break;
			}
		}
		Collections.sort(friendInfoList);
		if (friendCircleAdapter != null) {
			friendCircleAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Makes blocking TextApi calls, so it must run off the main thread, as revertUpdateReceiver
	 * does. List edits are handed to adapterHandler: the posted removal is queued before the reply
	 * message, so on the main thread deleted posts are removed before replies are merged.
	 */
	public  void refreshFriendCricleList(boolean isOnline, final String type, boolean isPublish, String reply) {
		List<String> currentUpdateFriendItemInfos = new ArrayList<String>();
		String sendUserJID = currentUserId;
		//获取朋友圈发布的第一条信息的发布时间
		String startTaskTime = null;
		// startTaskTime is computed but not used below.
		if (friendInfoList.size() > 0) {
			startTaskTime = friendInfoList.get(0).getPublishTime();
		}
		FriendCircleDao  friendsManager2 = friendsManager;
		TextApi friendsController2 = new TextApi(context);
		String strpush;
		if (friendInfoList.size() > 0) {
			// Deleted ids are asked for only when the list has posts, using the first post's
			// publish time.
			strpush = friendsController2.getDeletedArticles(new DefaultResultListener(), sendUserJID, friendInfoList.get(0).getPublishTime());
			if(strpush!=null)
				currentUpdateFriendItemInfos = new FriendCircleManager(context).parseDeletedIds(strpush);
		}
		final List<String> deletedIds = currentUpdateFriendItemInfos;
		final boolean publish = isPublish;
		final String removeReply = reply;
		// adapterHandler is null after onDestroy, and then the removal is skipped.
		Handler listHandler = adapterHandler;
		if(listHandler != null){
			// Both the list reassignment and removeFriend touch shared state, so they run on the
			// handler's thread and not on this worker.
			listHandler.post(new Runnable() {
				@Override
				public void run() {
					friendInfoList = removeDeletedArticles(deletedIds, friendInfoList);
					// When isPublish is false, the post named by reply is also removed from the
					// list and the database.
					if(!publish){
						removeFriend(removeReply);
					}
				}
			});
		}
		// Replies are fetched for every article id stored in the database and saved with mode 1
		// before being sent for merging.
		List<UserProfile>  currentUpdateRevertInfoList = new ArrayList<UserProfile>();
		String friendIDs = friendsManager2.getArticleIds();
		String str = friendsController2.getReverts(new DefaultResultListener(),sendUserJID,null,friendIDs);
		if(str!=null)
			currentUpdateRevertInfoList =  new FriendCircleManager(context).parseReverts(str);
		friendsManager2.saveReverts(currentUpdateRevertInfoList, 1);
		Message msg = new Message();
		msg.what = 0;
		msg.obj = currentUpdateRevertInfoList;
		// Without the handler (after onDestroy) the saved replies are not merged into the screen.
		if(adapterHandler !=null){
			msg.setTarget(adapterHandler);
			msg.sendToTarget();
		}
	}

	public class RefreshFriendsTask extends
			AsyncTask<String, String, String> {
		/**
		 * Runs prepareRefresh with the current list and revertPageSize, then reads the fetched
		 * posts, fetched replies, the new full list (which replaces friendInfoList from this
		 * background thread) and the clear flag. The ISCLEAR entry is unboxed into an int.
		 */
		@Override
		public String doInBackground(String... params) {
			if(isCancelled())
				return null;
			FriendCircleManager friendCircleManager = new FriendCircleManager(context);
			friendCircleManager.prepareRefresh(friendInfoList, revertPageSize);
			EnumMap<FriendCircleManager.LocalStateKey, Object> maps = friendCircleManager.getRefreshState();
			Set<Map.Entry<FriendCircleManager.LocalStateKey, Object>> entries = maps.entrySet();
			Iterator iterator = entries.iterator();
			updateFriendItemInfosFromWeb = (List<ChatMessage>) maps.get(FriendCircleManager.LocalStateKey.FRIENDINFOS);
			updateFriendCircleRevertInfosFromWeb = (List<UserProfile>) maps.get(FriendCircleManager.LocalStateKey.FRIENDREVERTINFOS);
			friendInfoList = (List<ChatMessage>) maps.get(FriendCircleManager.LocalStateKey.FRIENDLIST);
			clearFlag = (Integer)maps.get(FriendCircleManager.LocalStateKey.ISCLEAR);

			return null;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			if(isCancelled())
				return;

			// With an empty fetched list the spinner stops here and the empty view is updated; the
			// remaining steps still run.
			pageManager.updateStatusByType(5, 0);
			if (updateFriendItemInfosFromWeb != null && updateFriendItemInfosFromWeb.size() == 0) {
				if(refreshLayout != null)
					refreshLayout.setRefreshing(false);
				updateEmptyView();
			}

			// Merge rules: a fetched page into an empty list is added as it is. Into a non-empty
			// list, local posts with the same reply id are removed first. For local A, B, C and
			// fetched C', D, clearFlag 0 gives A, B, C', D; clearFlag 1 gives only C', D.
			if ((updateFriendItemInfosFromWeb != null) && !updateFriendItemInfosFromWeb.isEmpty() && friendInfoList.isEmpty()) {
				friendInfoList.addAll(updateFriendItemInfosFromWeb);
			}else if((updateFriendItemInfosFromWeb != null) && updateFriendItemInfosFromWeb.size() > 0 && friendInfoList.size() > 0) { //本地数据库与网络交换有新的内容
				List<ChatMessage> deleteList = new ArrayList<ChatMessage>();
				for (int i = 0; i < friendInfoList.size(); i++) {
					for (int j = 0; j < updateFriendItemInfosFromWeb.size(); j++) {
						if (friendInfoList.get(i).getReply().equals(updateFriendItemInfosFromWeb.get(j).getReply())) {
							deleteList.add(friendInfoList.get(i));
						}
					}
				}
				friendInfoList.removeAll(deleteList);
				if (friendInfoList != null) {
					if(clearFlag == 1){
						friendInfoList.clear();
						// Load-more, turned off at the dropped list's end, is on again: older pages follow the new one.
						if(refreshLayout != null)
							refreshLayout.setMoreData(true);
					}
						friendInfoList.addAll(updateFriendItemInfosFromWeb);
				}
			}
			//无论发布与否都按照更新时间排列
			if (friendInfoList != null) {
				Collections.sort(friendInfoList);
			}
			if (refreshLayout != null){
				refreshLayout.setRefreshing(false);
				friendCircleAdapter.notifyDataSetChanged();
			}
			// The feed notification is cancelled using the ordinal of NotificationHelper's
			// friendcircle type as its id.
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(NotificationHelper.NotificationType.friendcircle.ordinal());//删除对应通知
			// Clearing these fields means a later onPostExecute only sees what its own
			// doInBackground stored.
			deleteArticleIDs = null;
			updateFriendCircleRevertInfosFromWeb = null;
			updateFriendItemInfosFromWeb = null;
			// The empty view follows the database article count, not the size of the in-memory
			// list.
			updateEmptyView();
		}

	}
	
	/**
	 * Fills in display names for the sender and, when a receiver id is present, the receiver;
	 * otherwise the receiver name is the empty string. Sex comes from the sender's card when there
	 * is one. The same object is changed and returned, and currentVCard is left holding that card.
	 */
	public  UserProfile completeRevertInfo(UserProfile circleRevertInfo){
		String senderID = circleRevertInfo.getSenderId();
		String senderEmail = circleRevertInfo.getReceiverId();
		String senderName = friendCacheManager.getDisplayName(senderID);
		String revertName = "";
		if(senderEmail!=null && senderEmail.length()>0){//评论主人不为空
			revertName = friendCacheManager.getDisplayName(senderEmail);
		}
		currentVCard = vCardManager.getVCardInfo(senderID);
		if(currentVCard!=null){
			circleRevertInfo.setSex(currentVCard.getSex());
		}
		circleRevertInfo.setSenderName(senderName);
		circleRevertInfo.setReceiverName(revertName);

		return circleRevertInfo;
	}
	
	/**
	 * Applies the same name and sex filling as completeRevertInfo to every reply in the list,
	 * changing them in place.
	 */
	public  ArrayList<UserProfile> completeRevertInfos(ArrayList<UserProfile>  circleReverts){  //回复列表名字处理
		for (UserProfile circleRevertInfo : circleReverts) {
			String senderID = circleRevertInfo.getSenderId();
			String senderEmail = circleRevertInfo.getReceiverId();
			String senderName = friendCacheManager.getDisplayName(senderID);
			String revertName = "";
			if(senderEmail!=null && senderEmail.length()>0){//评论主人不为空
				revertName = friendCacheManager.getDisplayName(senderEmail);
			}
			currentVCard = vCardManager.getVCardInfo(senderID);
			if(currentVCard!=null){
				circleRevertInfo.setSex(currentVCard.getSex());
			}
			circleRevertInfo.setSenderName(senderName);
			circleRevertInfo.setReceiverName(revertName);
		}
		return circleReverts;
	}

	/**
	 * Fills in names and sex for each post, and local image paths for the user's own posts; a null
	 * or empty list is returned unchanged.
	 */
	public List<ChatMessage> completeFriendItemInfo(List<ChatMessage> friendItemInfos){
		if(friendItemInfos != null && friendItemInfos.size()>0){
			for (ChatMessage friendItemInfo : friendItemInfos) {
				String senderID = friendItemInfo.getSenderId();
				//获取文章发布者姓名
				if(senderID.equals(getLoginConfig().getUserId())){
					senderID = StringUtil.addDomain(senderID,AppConstant.xmppServerName);
				}
				String  senderName = friendCacheManager.getDisplayName(senderID);
				currentVCard = vCardManager.getVCardInfo(senderID);
				if(currentVCard!=null){
					friendItemInfo.setSex(currentVCard.getSex());
				}
				friendItemInfo.setNickName(senderName);

				// Local image paths are loaded only for posts whose stored sender equals the login
				// id with the domain, ignoring case, so a post stored under the bare id is not
				// matched here.
				if(friendItemInfo.getSenderId().toLowerCase().equals(StringUtil.addDomain(getLoginConfig().getUserId(),AppConstant.xmppServerName).toLowerCase())){
					List<String> stringList = friendsManager.getImagePaths(friendItemInfo);
					if(stringList!=null&&stringList.size()>0){
						// The paths are kept only when the first entry is not null.
						if(stringList.get(0) != null){
							friendItemInfo.setImagePaths(stringList);
						}
					}
				}
			}
		}
		return friendItemInfos;
	}
	
	/**
	 * 点赞后立即添加到点赞列表
	 */
	public void localRevertAdd(UserProfile friendCircleRevertInfo){
		// Finds the first post whose reply id matches getGender() and appends the reply with names
		// filled in, creating the list when it is null.
		String arID = friendCircleRevertInfo.getGender();
		for (int j = 0; j < friendInfoList.size(); j++) {
			if(friendInfoList.get(j).getReply().equals(arID)){
				List<UserProfile> userList = friendInfoList.get(j).getUsers();
				if(userList != null){
					userList.add(completeRevertInfo(friendCircleRevertInfo));
				}else{
					userList = new ArrayList<UserProfile>();
					userList.add(completeRevertInfo(friendCircleRevertInfo));
				}
				// setUsers is needed for the case where a new list was created above; for an
				// existing list it stores the same object back.
				friendInfoList.get(j).setUsers(userList);
				break;
			}
		}
		Collections.sort(friendInfoList);
		if (friendCircleAdapter != null) {
			friendCircleAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 删除评论
	 */
	public void localRevertDelete(UserProfile circleRevertInfo){
		// Removes only the first reply on the matching post whose getNickname() equals the given
		// one.
		String arID = circleRevertInfo.getGender();
		String revertID = circleRevertInfo.getNickname();
		for (int j = 0; j < friendInfoList.size(); j++) {
			if(friendInfoList.get(j).getReply().equals(arID)){
				for (int k = 0; k < friendInfoList.get(j).getUsers().size(); k++) {
					if(friendInfoList.get(j).getUsers().get(k).getNickname().equals(revertID)){
						friendInfoList.get(j).getUsers().remove(k);
						break;
					}
				}
				break;
			}
		}
		Collections.sort(friendInfoList);
		if (friendCircleAdapter != null) {
			friendCircleAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Sets level 1 on every post in the list and returns the same list; a null or empty list is
	 * returned unchanged.
	 */
	public List<ChatMessage> completeSendInfo(List<ChatMessage> sendMessageList ){
		if(sendMessageList != null && sendMessageList.size()>0){
			for (ChatMessage friendItemInfo : sendMessageList) {
				friendItemInfo.setLevel(1);
			}
		}
		return sendMessageList ;
	}
	
	/*复制朋友圈内容*/
	public void copyFriendContent(String friendContent) {
		// The clip is labelled "selrano".
		ClipData clip = ClipData.newPlainText("selrano", friendContent);
		clipboardManager.setPrimaryClip(clip);
		if (clip != null) {
			showToast(getResources().getString(R.string.msg_copy_successful));
		}
	}

	/**
	 * addFromMessage above 0 means newly saved, which queues CollectUpdateService and shows
	 * "saved"; 0 means already saved; a negative result shows no message.
	 */
	public void collectFriendContent(ChatMessage info){
		CollectDao dao = CollectDao.getInstance(context);
		long  num = dao.addFromMessage(info,StringUtil.addDomain(getLoginConfig().getUserId(),AppConstant.xmppServerName));
		if(num>0){
			Intent intent = new Intent();
			intent.setClass(this, CollectUpdateService.class);
			CollectUpdateService.enqueueUpdate(context, intent);
			showToast(getResources().getString(R.string.msg_saved));
		}else if(num == 0){
			showToast(getResources().getString(R.string.msg_has_saved));
		}
	}
	
	/*头部刷新*/
	public void headRefresh(){
		// Offline, only the spinner is stopped and the empty view updated. Any exception is
		// printed and ignored, so a refresh can end without a toast.
		try {
			if (SystemUtil.isNetworkAvailable(context)) {
	            refreshLayout.setRefreshing(true);
			    refreshTask = new RefreshFriendsTask();
			    // THREAD_POOL_EXECUTOR lets this run alongside a LoadMoreFriendsTask on the serial
			    // executor.
			    refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
        	    ToastUtil.show(context.getResources().getString(R.string.check_connection));
				refreshLayout.setRefreshing(false);
                updateEmptyView();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The welcome layout is hidden in both cases; only the empty layout depends on whether any
	 * article is stored.
	 */
	public final void updateEmptyView() {
		int count = friendsManager.getArticleCount();
		if(friendCircleListView !=null){
			if(count > 0){
				friendCircleListView.welcomeLayout.setVisibility(View.GONE);
				friendCircleListView.emptyLayout.setVisibility(View.GONE);
			}else {
				friendCircleListView.welcomeLayout.setVisibility(View.GONE);
				friendCircleListView.emptyLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/*裁剪图片*/
	public final void startPhotoCrop(Uri uri) {
		// Requests a square 1024 by 1024 crop written to the background file (return-data false)
		// as PNG. Request code 33 brings the result back to onActivityResult, which saves that
		// file.
		Logger.log(Log.DEBUG, "trace================BaseActivity==startPhotoZoom========== == ");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 1024);
		intent.putExtra("outputY", 1024);
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("output", getBgImageUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		((AppContext) getApplication()).setVerify(false);
		startActivityForResult(intent, 33);
	}

	/*回调*/
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
		// The branches are tested top to bottom and only the first match runs. The branches that
		// check only the result code (297, 298, 197) accept any request code not matched earlier.
		super.onActivityResult(requestCode, resultCode, data);
		// The first selected image goes to the crop; an empty selection yields a File with an
		// empty path.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			ArrayList<String> select = new ArrayList<String>();
			ArrayList<String> selectedImagePath = data.getStringArrayListExtra("image");
			String imagePath = "";
			if (selectedImagePath != null && selectedImagePath.size()>0) {
				imagePath = selectedImagePath.get(0);
			} 
			File file = new File(imagePath);
			startPhotoCrop(getFileUri(file));
		}else if(requestCode == 33){
			if (SystemUtil.getRomType().equals("sys_miui") ) {
				if(data != null){
					if(backgroundImagePath!=null){
						saveBgImage(backgroundImagePath);
						ImageUtils.scanMediaFile(backgroundImagePath, instance);
					}

				}
			}else if (data != null) {
				if(backgroundImagePath!=null){
					saveBgImage(backgroundImagePath);
					ImageUtils.scanMediaFile(backgroundImagePath, instance);
				}
			}else {
				Logger.log(Log.DEBUG, "change---friendcircle--bg---case 剪裁过来  case 不是小米  data.getExtras() == null !!!");
			}
		}else if (requestCode == 1 && resultCode == 502 ) {
			if(friendCircleListView.tag == null){
				Logger.log(Log.DEBUG,"***dbg*PersonDy*imagepath*");
			}
			friendCircleListView.tag = data.getStringExtra("saveCameraPath");
			Logger.log(Log.DEBUG,"***dbg*friend*imagepath2*");
			if(friendCircleListView.tag!=null){
				Logger.log(Log.DEBUG,"***dbg*friend*imagepath3*");
				saveBgImage(friendCircleListView.tag);
				ImageUtils.scanMediaFile(friendCircleListView.tag,instance);
			}
		}else if(requestCode == 2 && resultCode == RESULT_OK ){
			if(cameraImagePath == null){
				cameraImagePath = data.getStringExtra("saveCameraPath");
			}
			if(cameraImagePath!=null){
				Logger.log(Log.DEBUG,"***dbg*friend*imagepath3*");
				saveBgImage(cameraImagePath);
				ImageUtils.scanMediaFile(cameraImagePath,instance);
			}
			cameraImagePath = null;
		}else if (requestCode == 3 && resultCode == 199) {
	   		if (data != null) {
		   		String cover = data.getStringExtra("coverpath");
				setBgImage(cover);
				MessageRecord  bgInfo = new MessageRecord();
				bgInfo.setUserId(currentUserId);
				bgInfo.setPath(cover);
				bgInfo.setType(1);
				bgInfo.setSynced(0);
				friendsManager.saveBackground(bgInfo);
				if (SystemUtil.isNetworkAvailable(context)) {
					Intent intent = new Intent(this, FriendPostRevertService.class);
					FriendPostRevertService.enqueue(context, intent);
				} else {
					ToastUtil.show(context.getResources().getString(R.string.check_connection));
				}
			}
	    } else if (requestCode == 1 && resultCode == 502 && data != null) {
			if(cameraImagePath == null){
				Logger.log(Log.DEBUG,"***dbg*PersonDy*imagepath*");
			}
			cameraImagePath = data.getStringExtra("saveCameraPath");
			Logger.log(Log.DEBUG,"***dbg*friend*imagepath2*");
			if(cameraImagePath!=null){
				Logger.log(Log.DEBUG,"***dbg*friend*imagepath3*");
				saveBgImage(cameraImagePath);
				ImageUtils.scanMediaFile(cameraImagePath,instance);
			}
			cameraImagePath = null;
		} else if(resultCode == 297){
			Intent intent = new Intent();
			intent.setClass(context, PostWordPictureActivity.class);
			intent.putExtra("activity", "all");
			ArrayList<String> select = new ArrayList<String>();
			select = data.getStringArrayListExtra("image");
			intent.putStringArrayListExtra("image", select);
			startActivityForResult(intent, 196);
		} else if(resultCode == 298){
			String path = data.getStringExtra("camera");
			Intent intent = new Intent();
			intent.setClass(context, PostWordPictureActivity.class);
			intent.putExtra("activity", "all");
			intent.putExtra("camera",path);
			ArrayList<String> select = new ArrayList<String>();
			select = data.getStringArrayListExtra("image");
			intent.putStringArrayListExtra("image", select);
			startActivityForResult(intent, 196);
		}else if (resultCode == 197) {//从发布结果获取对象。
			ChatMessage currentFriendItemInfo = new ChatMessage();
			currentFriendItemInfo = (ChatMessage)data.getSerializableExtra("friendinfo");
			currentFriendItemInfo.setLevel(2);
			if(currentFriendItemInfo.getScope().equals("private")){
				ToastUtil.show(getResources().getString(R.string.save_personal_private));
			}else{
				friendInfoList.add(currentFriendItemInfo);
				Collections.sort(friendInfoList);
				friendInfoList = completeFriendItemInfo(friendInfoList);
				if (friendCircleAdapter!= null) {
					friendCircleAdapter.notifyDataSetChanged();
				}
			}
			// Whatever the scope, the post is queued to FriendCircleService when online; offline,
			// it gets level 0 and is marked as a failed send in the database.
			if (SystemUtil.isNetworkAvailable(context)) {
				currentFriendItemInfo.setLevel(2);
				friendsManager.markSending(currentFriendItemInfo.getReply());
				Intent intent = new Intent(this, FriendCircleService.class);
				intent.putExtra("FriendCircleInfo", currentFriendItemInfo);
				FriendCircleService.enqueueCircle(context, intent);
			}else{
				ToastUtil.show(getResources().getString(R.string.check_connection));
				currentFriendItemInfo.setLevel(0);
				friendsManager.markSendFailed(currentFriendItemInfo.getReply());
			}
		} else if (requestCode == 191 && resultCode == 190) {//从阅读结果获取对象
			ChatMessage tempFriendItemInfo = new ChatMessage();
			tempFriendItemInfo = (ChatMessage)data.getSerializableExtra("returnFriendInfo");
			for (int j = 0; j < friendInfoList.size(); j++) {
				// Every post with the same reply id gets the returned comment and like counts; the
				// loop does not stop at the first match.
				if(friendInfoList.get(j).getReply().compareTo( tempFriendItemInfo.getReply())==0){
					 friendInfoList.get(j).setCommentCount(tempFriendItemInfo.getCommentCount());
					 friendInfoList.get(j).setLikeCount(tempFriendItemInfo.getLikeCount());
				}
			}
			if (friendCircleAdapter!= null) {
				friendCircleAdapter.notifyDataSetChanged();
			}
		}else if(requestCode == 88
				&& resultCode== 99){
			Logger.debug("FLAGE-f",needRefresh);
			// Skips exactly one automatic refresh: onResume reads the false flag and then sets it
			// back to true.
			needRefresh=false;
			Logger.debug("FLAGE-l",false);
			return;
		}
	}
	/**
	 * The layout must be set before initTopBar and initLayout look up views; initValue runs before
	 * initLayout for the reasons given there.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendscircle_main);
		initTopBar(context.getResources().getString(R.string.icon_friends));
		initValue();
		initLayout();
		registerReceivers();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		currentVCard = null;
        AppContext.getLocalBroadcastManager().unregisterReceiver(personReturnReceiver);
        if(articleChangeReceiver != null){
        	AppContext.getLocalBroadcastManager().unregisterReceiver(articleChangeReceiver);
        }
		if(revertUpdateReceiver != null){
			AppContext.getLocalBroadcastManager().unregisterReceiver(revertUpdateReceiver);
		}
		if(friendUpdateReceiver != null){
			AppContext.getLocalBroadcastManager().unregisterReceiver(friendUpdateReceiver);
		}
		if(noticeReceiver != null){
			AppContext.getLocalBroadcastManager().unregisterReceiver(noticeReceiver);
		}

		if(prefs == null){
			prefs = context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
		}
		// Written here so a later instance can read the value again in initLayout.
		prefs.edit().putString("friend_last_update_time", lastUpdateTime).apply();
		friendCircleListView = null;
		friendCircleAdapter.clearItems();
		friendCircleAdapter = null;
		currentBgInfo = null;
		if(refreshTask != null){
			refreshTask.cancel(true);
			refreshTask = null;
		}
		if(loadMoreTask != null){
			loadMoreTask.cancel(true);
			loadMoreTask = null;
		}

		// Dropping queued work stops posted removals and reply merges from running after the
		// adapter is released. The static friendInfoList is not cleared, so a later instance
		// starts from it.
		bgHandler.removeCallbacksAndMessages(null);
		bgHandler = null;
		adapterHandler.removeCallbacksAndMessages(null);
		adapterHandler = null;
		inputEditorListener = null;
		inputComponent = null;
		addPostClickListener = null;
		refreshLayout =null;
		friendController =null;

		instance = null;
		ImageCache.trimMemory();
	}
	/**
	 * setIntent makes parserIntent read the new intent instead of the one that started the screen.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		this.parserIntent();
	}
	@Override
	public void onPause() {
		super.onPause();
		if (prefs == null) {
			prefs = context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
		}

		// -1 for both values means the layout has no position to report, so the values restored in
		// onResume are saved again.
		if(refreshLayout.getScrollYPosition() == -1 && refreshLayout.getChildTop() == -1){
			prefs.edit().putInt("friend_scroll_position", savedScrollPosition)
					.putInt("friend_position_child_top", savedChildTop).apply();
		}else{
			prefs.edit().putInt("friend_scroll_position", refreshLayout.getScrollYPosition())
					.putInt("friend_position_child_top", refreshLayout.getChildTop()).apply();
		}

		// Pairs with the registration in onResume, so reply notices only update the badge while
		// the screen is in front.
		if(revertNoticeReceiver != null){
			AppContext.getLocalBroadcastManager().unregisterReceiver(revertNoticeReceiver);
		}
		friendCircleListView.noticeLayout.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadBackground();
		// The stored list position and child offset are read through getSliptSwitch and applied to
		// the list.
		savedScrollPosition = getSliptSwitch().getFriendScrollPosition();
		savedChildTop = getSliptSwitch().getFriendChildTop();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			friendCircleListView.setSelectionFromTop(savedScrollPosition, savedChildTop);
		} else {
			friendCircleListView.scrollTo(savedScrollPosition, savedChildTop);
		}
		inputComponent.setMode(3);

		//页面循环，如果在评论阅读的时候没有返回刷新不执行刷新
		Logger.debug("FLAGE-rm",needRefresh);
		if(needRefresh){
			// Marked at once, so the list's first layout starts no page load before the refresh
			// (SwipeRefreshAndLoadMoreLayout.loadMore skips while refreshing).
			refreshLayout.setRefreshing(true);
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					Logger.debug("FLAGE-fc","refresh");
					//控件没有初始化好不执行
					if (refreshLayout != null){
						refreshLayout.setRefreshing(true);
						headRefresh();
					}
				}
			});
		}
		// Restored after the check, so a 88/99 result suppresses only the refresh of this single
		// resume.
		needRefresh=true;
		Logger.debug("FLAGE-true",true);

		//刷新提示红点
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_new_revert_friendcircle");
		// The badge is updated right after registering, so notices that arrived while paused are
		// shown too.
		AppContext.getLocalBroadcastManager().registerReceiver(revertNoticeReceiver, filter);
		updateRevertNotice();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void parserIntent() {
		Intent intent = getIntent();
        boolean  hasNew = intent.getBooleanExtra("hasNew",false);
		boolean  hasExploreNew = intent.getBooleanExtra("hasExploreNew",false);
	}

	/**
	 * Like updateRevertNotice, but the avatar comes from the broadcast's "revertJID" extra instead
	 * of the stored notices.
	 */
	public BroadcastReceiver revertNoticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log(Log.DEBUG,"tmp=======revertNoticeReceiver");
			int i = RevertNoticeDao.getInstance(context).getUnreadCount();
			if(i > 0){
				String count = Integer.toString(i);
				noticeCountView.setTextString(count);
				friendCircleListView.noticeLayout.setVisibility(View.VISIBLE);
				String icon = intent.getStringExtra("revertJID");
				
				String filename = AppConstant.appFilesPath + File.separator + ImageUtils.accountImgDir+ File.separator+ StringUtil.getUserPart(icon);
					if(currentVCard!= null&&currentVCard.getSex().equals(context.getResources().getString(R.string.sex_woman))){
						ImageUtils.loadContactAvatar(context,icon,noticeUserIcon, R.drawable.pin_person_nophoto_50);
					}else{
						ImageUtils.loadContactAvatar(context,icon,noticeUserIcon, R.drawable.pin_person_nophoto_50);
					}
				friendCircleAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Looks up the path inside the feed image cache first, then falls back by path shape. The path
	 * must contain a '.', and when the cached file is missing it must be at least eight characters
	 * long, or substring throws.
	 */
	public void setBgImage(String LOCALPATH){
		String filePath = "";
		Logger.debug("LOCALPATH-set", LOCALPATH);
		// The two substrings rejoin at the first dot, so the whole LOCALPATH is appended. For
		// example, "abc.png" becomes the cache root, the feed image folder and then "abc.png".
		filePath = AppConstant.imageRootPath
				+ File.separator + ImageUtils.friendCircleImgDir
				+ File.separator + LOCALPATH.substring(0,LOCALPATH.indexOf("."))
				+ LOCALPATH.substring(LOCALPATH.indexOf("."));
		File checkFile = new File(filePath);
		// A non-empty cached file is decoded directly.
		if (checkFile.exists() && checkFile.length() > 0 ) {
			Bitmap bitmapbg = BitmapFactory.decodeFile(filePath);
			friendCircleListView.backgroundImage.setImageBitmap(bitmapbg);
		}else if (LOCALPATH.substring(1,8).equals("storage") && !LOCALPATH.contains("background")) {
			File f = new File(LOCALPATH);
			f = ImageUtils.compressImageFile(f);
			Logger.debug("LOCALPATH-set00", LOCALPATH);
			ImageLoader.loadFileBitmap(context, f, friendCircleListView.backgroundImage);
		} else if (LOCALPATH.substring(1,8).equals("storage") && LOCALPATH.contains("background")) {
			Bitmap bitmapbg = BitmapFactory.decodeFile(LOCALPATH);
			friendCircleListView.backgroundImage.setImageBitmap(bitmapbg);
		}else{
			Logger.debug("LOCALPATH-set11", LOCALPATH);
			ImageLoader.loadDefault(context,LOCALPATH, friendCircleListView.backgroundImage);
		}
	}
	/**
	 * Returns null before onCreate and after onDestroy.
	 */
	public static FriendsCircleActivity getInstance() {
		return instance;
	}

	/**
	 * Creates the parent folders and an empty file when missing, so the crop screen has a target;
	 * if creation throws, the Uri is still returned for the same path.
	 */
	public final Uri getBgImageUri() {
		File file = new File(backgroundImagePath);
		if (!file.exists()) {
			try {
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
			} catch (IOException e) {

			}
		}
		Uri mOutPutUri = Uri.fromFile(file);
		return mOutPutUri;
	}

	/**
	 * For each deleted id, removes the last matching post (the scan runs from the end and stops at
	 * one match) and sets its sort order to 0 first. The database deletes with modes 1 and 2 run
	 * only when the list was non-empty. The same list object is changed and returned.
	 */
	public final List<ChatMessage> removeDeletedArticles(List<String> deleteList,List<ChatMessage> friendItemInfoList){
		List<String[]> deleteArticleIDs = new ArrayList<String[]>();
		if (deleteList != null && friendItemInfoList != null && friendItemInfoList.size() > 0) {
			for (int i = 0; i < deleteList.size(); i++) {
				String deleteID = deleteList.get(i);
				for (int j = friendItemInfoList.size()-1; j >= 0; j--) {
					ChatMessage friendItemInfo = friendItemInfoList.get(j);
					if(friendItemInfo.getReply()!= null && friendItemInfo.getReply().contentEquals(deleteID)){
						deleteArticleIDs.add(new String[]{deleteID});
						friendItemInfo.setSortOrder(0);
						friendItemInfoList.remove(friendItemInfo);
						break;
					}
				}
			}

			friendsManager.deleteArticles(deleteArticleIDs , 1);
			friendsManager.deleteArticles(deleteArticleIDs, 2);
		}
		return friendItemInfoList;
	}

	/**
	 * Removes the first post with the given reply id from the list and the database; a null id
	 * does nothing.
	 */
	public final void removeFriend(String friendReply){
		  if(friendReply !=null){
			  for (ChatMessage friendItemInfo : friendInfoList) {
				  if(friendItemInfo.getReply()!=null && friendItemInfo.getReply().contentEquals(friendReply)){
					  friendItemInfo.setSortOrder(0);
					  // Breaking right after the removal ends the for-each loop before its
					  // iterator advances, which would otherwise throw
					  // ConcurrentModificationException.
					  friendInfoList.remove(friendItemInfo);
					  friendsManager.deleteArticle(friendReply);
					  break;
				  }
			  }
		  }
	}
	
}
