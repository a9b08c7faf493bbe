package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.chat.ChatAdapter;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.app.service.openfire.OpenServiceBinder;
import com.raltarel.civetphone.app.service.openfire.OpenServiceCallback;
import com.raltarel.civetphone.log.Logger;
import com.raltarel.civetphone.logic.dao.ChatRoomManager;
import com.raltarel.civetphone.logic.dao.MessageDao;
import com.raltarel.civetphone.logic.dao.PublicAccountManager;
import com.raltarel.civetphone.logic.dao.VCardFetcher;
import com.raltarel.civetphone.logic.dao.VCardManager;
import com.raltarel.civetphone.logic.net.MessageQueue;
import com.raltarel.civetphone.model.bean.ChatGroup;
import com.raltarel.civetphone.model.bean.ChatRoom;
import com.raltarel.civetphone.model.bean.GroupMember;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.model.request.RequestParams;
import com.raltarel.civetphone.util.LoginConfigManager;
import com.raltarel.civetphone.util.NetworkUtil;
import com.raltarel.civetphone.util.StringUtil;
import com.raltarel.civetphone.util.UserUtil;
import com.raltarel.civetphone.util.dialog.DialogHelper;
import com.raltarel.view.widget.ChatPanel;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import com.raltarel.view.widget.input.InputComponent;
import com.raltarel.view.widget.message.MessageItem;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class ChatActivity extends SwipeBaseActivity {

	private static ChatActivity instance = null;
	
	public static String civetmail_id = null;
	
	public static boolean isShareMyLocation2 = false;
	
	protected static String shareStatus = "";
	
	private static int pendingShare;
	
	private ChatGroup chatRoomInfo;
	private int firstMsgId;
	
	private DialogHelper dialogHelper;
	private DialogHelper confirmDialogUtil;
	
	private RelativeLayout mapLayout;
	
	private ImageView enterMapView;
	
	private LinearLayout networkErrorLayout;
	private InputComponent inputComponent;
	private ListView messageListView;
	private ImageButton actionButton;
	
	private static int totalInShare = 0;
	private static int pageSize = 10;
	
	private List<GroupMember> groupMembers;
	private String fromActivity;
	public static String fromRoomId;
	
	private SwipeRefreshAndLoadMoreLayout refreshLayout;
	private int searchId = 0;
	private boolean isGroupChat;
	
	private boolean isPublicAcc;
	private boolean isFriendChat;
	private boolean atBottom = false;
	private List<String> selectedIds;	
	private boolean autoScrollEnabled;
	private boolean firstPageSkipped = false;
	private boolean hasLockView = false;//是否有手势锁
	private boolean isShortcut = false;
	private int scrollOffset;
	private int scrollPosition;
	
	//分享位置横条
	private ImageView shareLocationIcon;
	private TextView shareLocationText;
	private RelativeLayout shareLocationBar; 
	//加密聊天
	private LinearLayout mainContentLayout;
	private RelativeLayout encryptNavLayout;
	private ViewPager encryptPager;
	private EncryptPagerAdapter pagerAdapter;
	private List<View> pageViews;
	private int[] pageBackgrounds;
	private String publicId;
	private String defaultMenuId;
	private ChatRoom backgroundConfig;
	
	//未读消息
	private TextView unreadText;
	private RelativeLayout unreadLayout;
	private View.OnClickListener unreadClickListener;
	
	private RelativeLayout jumpToBottomLayout;
	private TextView jumpToBottomText;
	private List<IMMessage> pendingMessages;
	private View.OnClickListener jumpClickListener;
	
	private List<IMMessage> messages;
	List<IMMessage> messageList;
	
	protected String chatJid;
	protected String chatName;
	private String extraInfo;
	
	protected ArrayList<String> selectedPaths;
	
	private ChatAdapter chatAdapter;
	
	private ClipboardManager clipboardManager;
	private SensorManager sensorManager;
	
	private AudioManager audioManager;

	private Sensor lightSensor;
	
	private AppContext application;
	
	final Handler uiHandler2;
	Handler fetchHandler;
	Handler uiHandler;
	private Handler scrollHandler;
	private final Runnable scrollRunnable;
	private final Runnable clearHighlightTask;
	
	private OpenServiceBinder connectionService;
	ServiceConnection serviceConnection;
	
	private String chooseMode;
	
	private class EmojiRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_emoji_refresh".equals(action) || "action_emoji_download".equals(action)) {
				initEmojiUILayout();
			}
		}
	}
	
	/**
	 * 用于加载远程用户 vcard信息
	 */
	private void loadVCard(final String jid) {
		// 加载用户vCard信息
		if (NetworkUtil.isNetworkAvailable(this.context)) {
			new Thread() {
				@Override
				public void run() {
					VCardInfo vci = VCardFetcher.getInstance(
							context, getLoginConfig())
							.fetchVCard(jid);
					if (vci != null) {
						VCardManager.vCardCache.remove(jid);
						VCardManager.vCardCache.put(jid, vci);
						Message msgObj = uiHandler2.obtainMessage();
						Bundle b = new Bundle();
						b.putParcelable("vCardInfo", vci);
						b.putString("friendJID", jid);
						msgObj.setData(b);
						msgObj.what = 1;
						uiHandler2.sendMessage(msgObj);
					} else {
						uiHandler2.sendEmptyMessage(0);
					}
				}
			}.start();

		}
	}
	private int unreadCount;
	
	private Button bundleButton;
	
	private class RefreshTimerTask extends TimerTask {
		public void run() {
			Message message = new Message();
			Bundle data = null;
			message.setData(data);
			if (refreshHandler != null)
				refreshHandler.sendMessage(message);
		}
	}
	
	private ChatContentObserver contentObserver;
	
	/*
	 * 防止泄露
	 */
	private static class MemberRefreshHandler extends Handler{
		
		WeakReference<ChatActivity> activityRef;
		
		public MemberRefreshHandler(ChatActivity activity) {
			activityRef = new WeakReference<ChatActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ChatActivity activity = activityRef.get();
			if (activity == null) {
				return ;
			}
			
			if (msg.what == 1) {
				activity.refreshMember2();
			}
		}
	}
	
	Intent launchIntent;
	
	/**
	 * 显示锁屏界面
	 */
	private void showLockView() {
		expressionPanel = LoginConfigManager.createLockPanel(context);
		LoginConfigManager.addLockPanel(getApplicationContext(),expressionPanel,rootView);
	}
	/**
	 * 隐藏锁屏界面
	 */
	private void hideLockView() {
		LoginConfigManager.removeLockPanel(getApplicationContext(),expressionPanel,rootView);
		expressionPanel = null;
	}

	private ViewGroup rootView;
	private ChatPanel expressionPanel;

	public static ChatActivity getInstance() {
    	return instance;
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		mapLayout = (RelativeLayout)findViewById(R.id.top);
		dialogHelper = new DialogHelper(this);
		confirmDialogUtil = new DialogHelper(this);
		firstMsgId = 0;
		
		enterMapView = (ImageView)findViewById(R.id.enter_map);
		networkErrorLayout = (LinearLayout)findViewById(R.id.no_connection);
		
		unreadLayout = (RelativeLayout)findViewById(R.id.unread_layout);
		unreadLayout.setOnClickListener(unreadClickListener);
		jumpToBottomLayout = (RelativeLayout)findViewById(R.id.jumpto_bottom_layout);
		jumpToBottomLayout.setOnClickListener(jumpClickListener);
		jumpToBottomText = (TextView)findViewById(R.id.jumpto_bottom_text);
		unreadText = (TextView)findViewById(R.id.unread_text);
		
		shareLocationBar = (RelativeLayout)findViewById(R.id.share_relay);
		shareLocationBar.getBackground().setAlpha(204);
		shareLocationIcon = (ImageView)findViewById(R.id.share_location);
		shareLocationText = (TextView)findViewById(R.id.share_location_text);
		encryptNavLayout = (RelativeLayout) findViewById(R.id.navigation_view_encrypt);
		this.initTopBar(getResources().getString(R.string.chat_room));
		
		clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		backgroundConfig = getSliptSwitch();
		initViews2();	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (AppContext) getApplication();
		setContentView(R.layout.chat);
		
		startService(new Intent(ChatActivity.this, NotifyService.class));
		instance = this;
		regisBroadcastReceiver();
		regisJsMsgBroadcastReceiver();
		if (appContext != null) {
			Logger.log(3, new Object[]{"SelranoMainActivity.ChatActivity.onCreate  registerWebRTCReceiver start"});
			appContext.registerWebRTCReceiver();
		} else {
			Logger.log(3, new Object[]{"SelranoMainActivity.ChatActivity.onCreate  registerWebRTCReceiver appContext = null !"});
		}
		initViews();
		parserIntent();
		
		if(isPublicAcc){
			Logger.log(3, new Object[]{"ChatActivity.isPublicAcc-----chattingJID-->"+chatJid+",  public_id-->"+publicId});
			PublicAccountManager.getInstance(context).setUnreadCount(publicId, 0);
		}
		isShareMyLocation2=false;
		shareStatus="";
		pendingShare=0;
		inputComponent.setPublicAcc(isPublicAcc);
		
		if(messageList.size() > 0){
			LoginConfigManager.setConfigParam(context, "is_show_encrypt", Integer.valueOf(2));
		}
		// 加密模式监控
		if(!isPublicAcc && getSliptSwitch().getEncryptSwitch() == 1){
			encryptNavLayout.setVisibility(View.VISIBLE);
			encryptPager = (ViewPager)findViewById(R.id.encrypt_viewpage);
			pageViews.clear();
			for (int i = 0; i < pageBackgrounds.length; i ++) {
				View pageView = LayoutInflater.from(context).inflate(R.layout.encrypt_view_page, null);
				mainContentLayout = (LinearLayout)pageView.findViewById(R.id.main_content);
				mainContentLayout.setBackgroundResource(pageBackgrounds[i]);
				pageViews.add(pageView);
			}
			pagerAdapter = new EncryptPagerAdapter(context, pageViews);
			encryptPager.setAdapter(pagerAdapter);
			LoginConfigManager.setConfigParam(context, "is_show_encrypt", Integer.valueOf(2));
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
		messageListView.setTranscriptMode(2);
		messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(messages==null || messages.size()<pageSize){
					refreshLayout.setEnabled(false);
				}else{
					refreshLayout.setEnabled(true);
				}
				if(view.getLastVisiblePosition() >= view.getCount() - 3 && atBottom){ //滑到了倒数第三项
					if(!autoScrollEnabled){
						messageListView.setTranscriptMode(2);
						autoScrollEnabled = true;
					}
				}else{
					if(autoScrollEnabled){
						messageListView.setTranscriptMode(0);
						autoScrollEnabled = false;
					}
				}
				View cellView = view.getChildAt(firstVisibleItem);
				if (cellView != null) {
					int bottomViewOffset = Math.abs(cellView.getHeight() * firstVisibleItem
							- Math.abs(cellView.getTop()));
					scrollOffset = cellView.getHeight() - bottomViewOffset;
				}
				int lastPosition = firstVisibleItem + visibleItemCount;
				if(lastPosition == totalItemCount){
					jumpToBottomLayout.setVisibility(View.GONE);
					pendingMessages.clear();
				}else{
					jumpToBottomLayout.setVisibility(View.VISIBLE);
					if(pendingMessages.size()>0){
						jumpToBottomText.setText(pendingMessages.size()+context.getResources().getString(R.string.friend_revert_count));
						int temp = totalItemCount - lastPosition;
						if(temp>=pendingMessages.size()){
							jumpToBottomLayout.setVisibility(View.VISIBLE);
						}else{
							jumpToBottomLayout.setVisibility(View.GONE);
							pendingMessages.clear();
						}
					}else{
						jumpToBottomText.setText(context.getResources().getString(R.string.jump_to_bottom));
					}
					
				}
		
			}
		});

		contentObserver = new ChatContentObserver(this);
		rootView = getRootview();
		if(hasLockView == true){
			showLockView();
		}
		
		contentObserver.startObserving();
		
		registerReceivers();
		bindOpenService();
		buildEmojiKeywords();
	}

	public void headRefresh(boolean init, int session_pos) {
		headRefresh(init, session_pos, null);
	}	

	public void headRefresh(boolean init, final int session_pos, IMMessage message) {
		if(chatRoomInfo != null && chatRoomInfo.getState() == 1 && AppContext.isHidden()){
			return;
		}
		
		if(messages != null && messages.size() > 0){
			if(firstPageSkipped){
				firstMsgId = messages.get(1).getPollId();
			}else{
				firstMsgId = messages.get(0).getPollId();
			}
			
		}else{
			firstMsgId = 0;
		}
		
		messageList = MessageDao.getInstance(context).getMessages(chatJid, firstMsgId, pageSize);
		try {
			Collections.sort(messageList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(messages != null) {
			if(messages.size()==0){
				messages = messageList;
			}else{
				messages.addAll(0, messageList);
			}
		}
		
		if(fromActivity.equalsIgnoreCase("SearchMessageActivity") || message != null){
			firstMsgId = messages.get(0).getPollId();
			if (firstMsgId - session_pos > 0) {
				int pageSize = firstMsgId - session_pos;
				Logger.log(3, new Object[]{"SearchMessageActivity===================firstMsgId"+firstMsgId+ "====pageSize"+pageSize});
				messageList = MessageDao.getInstance(context).getMessages(chatJid, firstMsgId, pageSize);
				try {
					Collections.sort(messageList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(messages != null) {
					if(messages.size()==0){
						messages = messageList;
					}else{
						messages.addAll(0, messageList);
					}
				}
			}
		}
		if(unreadLayout.getVisibility()==View.VISIBLE&&messages.size()>15){
			unreadLayout.setVisibility(View.GONE);
		}
		
		if(message!=null&&messages.contains(message)){
			messages.get(messages.indexOf(message)).setHighlight(true);
		}
		updateMessages(messages);
		int search_position = 0;
		for (int j = 0; j < messages.size(); ++j) {
			if (messages.get(j).getPollId() == session_pos) {
				Logger.log(3, new Object[]{"SearchMessageActivity====================message_poll_id" + messages.get(j).getPollId() + "=======_id" + session_pos});
				search_position = j;
			}
		}
		if(fromActivity.equalsIgnoreCase("SearchMessageActivity") || message != null){
			Logger.log(3, new Object[]{"SearchMessageActivity==============search_position======"+search_position});
			scrollPosition = search_position;
			messageListView.smoothScrollToPosition(search_position);
	        scrollHandler.postDelayed(clearHighlightTask, 1000);
			fromActivity = "";
		}
		
		
		if(init){
			if (messageList.size() == 0){
				messageListView.canScrollVertically(0);
				messageListView.smoothScrollToPosition(0);
			} else {
				int toPosition = messageList.size() - 1;
				messageListView.canScrollVertically(toPosition);
				messageListView.setSelectionFromTop(toPosition+1,scrollOffset);
				
			}			            
	        scrollHandler.postDelayed(scrollRunnable, 1000);
		}else{
			if(message==null) {
				chatAdapter.refresh();
			}
		}
	}
	
	@Override
	protected void parserIntent() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			bundle.getString("mode");
			this.isShortcut = bundle.getBoolean("isShortcut");
			civetmail_id = bundle.getString("public_id_to_web");
			if (this.isShortcut) {
				appContext.isForeGround = false;
			}
			if (bundle.getString("fromActivity") != null) {
				fromActivity = bundle.getString("fromActivity");
			}
			String toJid = getIntent().getStringExtra("to");
			if (StringUtil.isEmpty(toJid))
				return;
			
			String preChatRoomJid = getIntent().getStringExtra("pre_chatroomjid");
			Boolean fromNotice = getIntent().getBooleanExtra("fromNotice", false);
			Logger.log(3, new Object[]{"=======ljh==========fromNotice==="+fromNotice});
			if(fromNotice){
				Logger.log(3, new Object[]{"=======ljh==========LOCK_SHOW==="+AppContext.LOCK_SHOW});
				if(AppContext.LOCK_SHOW){
					Logger.log(3, new Object[]{"=======ljh==========FaceActivity.getInstance()==="+FaceActivity.getInstance()});
					Logger.log(3, new Object[]{"=======ljh==========LockActivity.getInstance()==="+LockActivity.getInstance()});
					if(FaceActivity.getInstance()!=null){
						FaceActivity.getInstance().finish();
						AppContext.LOCK_SHOW = false;
					}else if(LockActivity.getInstance() != null){
						LockActivity.getInstance().finish();
						AppContext.LOCK_SHOW = false;
					}
					appContext.startFaceLockActivity();
					appContext.startLockActivity();
				}
			}
			
			unreadCount = getIntent().getIntExtra("Unread", 0);
			if(unreadCount>15){
				unreadLayout.setVisibility(View.VISIBLE);
				unreadText.setText(getString(R.string.unread_person, unreadCount));
			}else{
				unreadLayout.setVisibility(View.GONE);
			}
			boolean b = !toJid.equalsIgnoreCase(chatJid);
			if(b){
				chatJid = toJid;
				fromRoomId = chatJid;
				updateChatFlags();
				
				chatRoomInfo = ChatRoomManager.getInstance(context).getChatGroup(chatJid);
				if (!isGroupChat && chatRoomInfo == null) {
					chatRoomInfo = new ChatGroup();
					chatRoomInfo.setRoomJid(chatJid);
					chatRoomInfo.setType(0);
					chatRoomInfo.setStatus(1);
					chatRoomInfo.setName("");
					ChatRoomManager.getInstance(context).insertChatGroup(chatRoomInfo);
				}
				
				if(messages != null){
					messages.clear();
				}else{
					messages = new ArrayList<IMMessage>();
				}

				initTitleViews();
				searchId = bundle.getInt("search_id");
				this.headRefresh(false, searchId);
				chatAdapter.setMessages(messages);
				scrollMyListViewToBottom();
				chatAdapter.setGroupChat(isGroupChat);
				initEmojiUILayout();
				restoreDraft();
				if(publicId != null && isPublicAcc)
					updateActionMenuByTime(defaultMenuId,publicId,LoginConfigManager.getLoginConfig(context).getUsername());
				 NotificationManager mManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);  
				 mManager.cancelAll();

			}

			if (isGroupChat) {
				inputComponent.setGroupChat(isGroupChat);
				inputComponent.setRoomId(chatJid);
			}
			
			if (connectionService != null && b) {
				try {
					connectionService.setCurrentChat(chatJid, (OpenServiceCallback) null);
					connectionService.refreshChat();
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
			}
			if (bundle.getString("choose") != null) {
				chooseMode = bundle.getString("choose");
				selectMessage(false);
				MessageItem.selectMode = true;
				bundleButton = (Button)findViewById(R.id.bund_ignore_btn);
				bundleButton.setText(context.getResources().getString(R.string.send_btn));
				bundleButton.setVisibility(View.VISIBLE);
				if(actionButton!=null){
					actionButton.setVisibility(View.GONE);
				}
				bundleButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ReasonEvidenceActivity.checkArayList.clear();
						ReasonEvidenceActivity.checkArayList = (ArrayList)chatAdapter.getSelectedMessages();
						MessageItem.selectMode = false;
						finish();
					}
				});
			}
			if(fromNotice&&preChatRoomJid!=null&&!"".equals(preChatRoomJid)&&!StringUtil.isPublicJid(preChatRoomJid)){
				totalInShare = 0;
				isShareMyLocation2 = false;
				MessageQueue messageQueue = new MessageQueue();
				if (NetworkUtil.isNetworkAvailable(context)) {
					new Thread() {

						@Override
						public void run() {
							messageQueue.sendRequest(new RequestParams(), StringUtil.getUserId(getLoginConfig().getUsername()),
									preChatRoomJid);
						}

					}.start();
				}
			}
			
		}
		if(chatJid==null){
			return;
		}
		if(!isGroupChat && !isPublicAcc){
			User user = UserUtil.getUser(context,chatJid);
			String head;
			if(user != null){
				head = user.getPortrait(); 
			}else{
				head = "";
			}
		
			Logger.log(3, new Object[]{"ChatActivity.parserIntent video call  head : " + chatJid });
			Logger.log(3, new Object[]{"ChatActivity.parserIntent video call  head : " + head });
			if(head != null && !head.equals("")){
				headBitmap = LoginConfigManager.loadBitmap(head);
			}
			
		}
	}
	public void saveRoomId(Context context, String chatJid ,String preChatJid){
		SharedPreferences preferences = context.getSharedPreferences("roomIdData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();   
		editor.putString(chatJid, preChatJid);
		editor.apply();
	}
	
	public String getRoomId(Context context, String chatJid){
		SharedPreferences preferences = context.getSharedPreferences("roomIdData", Context.MODE_PRIVATE);
		String preChatJid = preferences.getString(chatJid, "");
		return preChatJid;
	}
	
	public void setIsShow(boolean b) {
		isFriendChat = b;
	}
	private void updateChatFlags() {
		if (chatJid != null && chatJid.length() > 0) {
			isGroupChat = false;
			isPublicAcc = false;
			publicId = null;
			if (StringUtil.isGroupJid(chatJid)) {
				isGroupChat = true;
			} else if (StringUtil.isPublicJid(chatJid.toLowerCase(Locale.ENGLISH))) {
				publicId = StringUtil.getPublicId(chatJid.replace("public_", ""));
				isPublicAcc = true;
			}
		}
	}
	
}
