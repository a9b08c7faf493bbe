package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.common.AppConstants;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.chat.ChatAdapter;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.app.service.openfire.OpenServiceBinder;
import com.raltarel.civetphone.app.service.openfire.OpenServiceCallback;
import com.raltarel.civetphone.data.dao.ChatRoomManager;
import com.raltarel.civetphone.data.dao.ContactManager;
import com.raltarel.civetphone.data.dao.MessageDao;
import com.raltarel.civetphone.data.dao.PublicAccountManager;
import com.raltarel.civetphone.data.dao.SessionDao;
import com.raltarel.civetphone.logging.Logger;
import com.raltarel.civetphone.model.bean.ChatGroup;
import com.raltarel.civetphone.model.bean.ChatMember;
import com.raltarel.civetphone.model.bean.ChatRoom;
import com.raltarel.civetphone.model.bean.GroupMember;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.util.LoginConfigManager;
import com.raltarel.civetphone.util.StringUtil;
import com.raltarel.view.widget.ChatExpressionView;
import com.raltarel.view.widget.ChatPanel;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import com.raltarel.view.widget.ToastUtil2;
import com.raltarel.view.widget.security.SecurityImageWidget;
import com.raltarel.view.widget.input.InputComponent;
import com.raltarel.view.widget.input.MenuComponent;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"NewApi"})
public class ChatActivity extends SwipeBaseActivity
{
  View.OnClickListener alarmClickListener;
  private View.OnClickListener addEmojiClickListener;
  private View.OnClickListener avatarClickListener;
  View.OnClickListener encryptImageClickListener;
  public View.OnClickListener gifEmojiClickListener;
  private View.OnClickListener inputClickListener;
  private View.OnClickListener leftCancelListener;
  public View.OnClickListener msgClickListener;
  private View.OnClickListener sendBtnListener;
  private View.OnFocusChangeListener inputFocusListener;
  private View.OnKeyListener textEnterListener;
  private View.OnLongClickListener messageLongClickListener;
  private View.OnTouchListener voiceTouchListener;
  private AdapterView.OnItemClickListener functionItemClickListener;
  private CompoundButton.OnCheckedChangeListener checkedChangeListener;
  private InputComponent.OnTagListener inputTagListener;
  private LinearLayout bottomLayout;
  private LinearLayout securityImageLayout;
  private ListView messageListView;
  private TextView audioCountDownView;
  private TextView fifteenSecondView;
  private TextView maxSecondView;
  private TextView sixtySecondView;
  private TextView tenSecondView;
  private TextView thirtySecondView;
  private TextView twentySecondView;
  private TextView titleNameView;
  private boolean isPublicAcc;
  private String publicId;
  private AppContext appContext;
  private ImageView closeEncryptModeBtn;
  private ImageView phoneReceiverView;
  private List<IMMessage> messages;
  private boolean isGroupChat;
  protected String chatJid;
  private InputComponent inputComponent;
  private ImageButton actionButton;
  // Static, so it is shared by every ChatActivity instance. onNewIntent and updateTitle reset it
  // together with totalInShare.
  public static boolean isShareMyLocation2 = false;
  protected static String shareStatus = "";
  protected String chatName;
  private String fromActivity;
  private String chooseMode;
  private SwipeRefreshAndLoadMoreLayout refreshLayout;
  private static int totalInShare = 0;
  Intent launchIntent;
  private ViewGroup rootView;
  private boolean recallFlag;
  private ChatExpressionView expressionView;
  private OpenServiceBinder connectionService;
  List<String> list;
  private static boolean receiversRegistered = false;
  private String lastChatJid;
  private ChatRoom backgroundConfig;
  private Boolean compressImage;
  private ArrayAdapter<String> alarmSpinnerAdapter;
  private List<String> atList;
  private List<GroupMember> groupMembers;
  private ConstraintLayout recordDialogLayout;
  private ImageView recordIconView;
  private TextView recordHintText;
  private ChatAdapter chatAdapter;
  private ChatPanel expressionPanel;
  private boolean isFriendChat;
  private EmojiRefreshReceiver emojiReceiver;
  private BroadcastReceiver messageReceiver;
  private MenuComponent menuComponent;
  private ImageButton actionChangeButton;
  private Map<String, Integer> countDownMap;
  private String draftContent;
  private ChatGroup chatRoomInfo;
  private int alarmSeconds;
  private String checkImageExtra;
  private static int pageSize = 10;
  private ImageButton chooseLeftButton;
  private Button chooseRightButton;
  private static ChatActivity instance;
  Timer refreshTimer;

  final Handler uiHandler2;
  private BroadcastReceiver connectivityReceiver;

  // Runs on the Timer thread, so it only posts an empty message and leaves the work to
  // refreshHandler. It sends nothing if that handler is null.
  private class RefreshTimerTask extends TimerTask {
    @Override
    public void run() {
      Message localMessage = new Message();
      Bundle localBundle = null;
      localMessage.setData(localBundle);
      if (refreshHandler != null) {
        refreshHandler.sendMessage(localMessage);
      }
    }
  }

  private class EmojiRefreshReceiver extends BroadcastReceiver
  {
    public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent)
    {
      String str = paramAnonymousIntent.getAction();
      if (("action_emoji_refresh".equals(str)) || ("action_emoji_download".equals(str)))
        initEmojiUILayout();
    }
  }

  Handler uiHandler;

  ServiceConnection openServiceConnection;

  OpenServiceCallback openServiceCallback;

  // Holds the activity weakly so that queued messages do not keep a finished activity alive.
  // Messages arriving after it is collected are dropped.
  private static class MemberRefreshHandler extends Handler
  {
    WeakReference<ChatActivity> activityRef;

    public MemberRefreshHandler(ChatActivity paramChatActivity)
    {
      this.activityRef = new WeakReference<ChatActivity>(paramChatActivity);
    }

    public void handleMessage(Message message) {
      super.handleMessage(message);
      ChatActivity localChatActivity = (ChatActivity)this.activityRef.get();
      if (localChatActivity == null)
        return;
      switch (message.what) {
      // what == 1 is the only code handled; it reloads the member list on this handler's thread.
      case 1:
        localChatActivity.refreshMember2();
        break;
      }
    }
  }

  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // Save the current jid before parserIntent overwrites chatJid. The comparison below relies on
    // the old value.
    this.lastChatJid = this.chatJid;
    setIntent(intent);
    parserIntent();

    if (isPublicAcc) {
      Logger.log(3, new Object[] { "ChatActivity.isPublicAcc.onNewIntent-----chattingJID-->" + this.chatJid + ",  public_id-->" + this.publicId });

      PublicAccountManager.getInstance(this.context).resetUnread(this.publicId, 0);
    }

    // Location-share state is static, so it is reset only when the new intent opens a different
    // chat. Re-delivering the same jid, or a null jid, keeps it.
    if ((this.chatJid != null) && (!this.chatJid.equals(this.lastChatJid)))
    {
      isShareMyLocation2 = false;
      totalInShare = 0;
    }
  }

  protected void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
  }

  protected void onRestoreInstanceState(Bundle paramBundle)
  {
    super.onRestoreInstanceState(paramBundle);
  }

  protected void onStop()
  {
    super.onStop();
    // Close any open input panel when the activity is no longer visible.
    this.inputComponent.collapse();
  }

  protected void onStart() {
    super.onStart();
  }

  protected void onResume()
  {
    super.onResume();
    this.appContext.setVerify(true);
    // fromActivity must be non-null here. When it is the search screen, the list is reloaded
    // around the message id passed as search_id, defaulting to 0.
    if (this.fromActivity.equalsIgnoreCase("SearchMessageActivity"))
      headRefresh(false, getIntent().getIntExtra("search_id", 0));
    // Share values from the settings screen override the static state only when a positive count
    // is passed. A missing extra or 0 leaves it unchanged.
    if ((getIntent() != null) && (getIntent().getIntExtra("totalInShareFromSetting", 0) > 0))
    {
      totalInShare = getIntent().getIntExtra("totalInShareFromSetting", 0);
      isShareMyLocation2 = getIntent().getBooleanExtra("isShareMyLocation2_FromSetting", false);
      shareStatus = getIntent().getStringExtra("share_status_FromSetting");
      // shareStatus is kept non-null so that later string use does not fail.
      if (shareStatus == null) {
        shareStatus = "";
      }
    }
    if (this.rootView == null) {
      this.rootView = getRootview();
    }

    // isFriendChat is recomputed only for a non-empty jid. Otherwise the value from an earlier
    // chat is passed to the adapter unchanged.
    if ((this.chatJid != null) && (this.chatJid.length() > 0)) {
      if (StringUtil.isValidJid(this.chatJid)) {
        ChatGroup chatGroup = ChatRoomManager.getInstance(getApplication()).getChatGroup(this.chatJid);
        // A chat counts as a friend chat only if a group record exists and its friend status is
        // exactly 1.
        this.isFriendChat = (chatGroup != null) && (chatGroup.getFriendStatus() == 1);
      } else {
        this.isFriendChat = false;
      }
    }
    this.chatAdapter.setFriendChat(this.isFriendChat);

    updateTitle();

    SessionDao.getInstance(this.context).markRead(this.chatJid);
    if (loadBackgroundPath()) {
      applyBackgroundBitmap();
    }

    clearHiddenMessages();

    refreshMember2();
    this.chatAdapter.setChatJid(this.chatJid);
    this.launchIntent = null;
  }

  void clearHiddenMessages() {
    // The list is emptied in place only when the room is marked hidden (status 1) and the app is
    // in hidden mode. The adapter is then given the empty list.
    if ((this.chatRoomInfo != null) && (this.chatRoomInfo.getHideStatus() == 1) && (AppContext.isHidden()) && (this.messages != null)) {
      this.messages.clear();
      updateMessages(this.messages);
    }
  }

  void bindOpenService() {
    if (this.connectionService == null) {
      Intent localIntent = new Intent(this, OpenService.class);

      // Flag 8 is Context.BIND_ABOVE_CLIENT and does not include BIND_AUTO_CREATE, so this bind
      // connects only to an OpenService that is already running. It never starts one.
      bindService(localIntent, this.openServiceConnection, 8);
    }
  }

  void unbindOpenService() {
    if (this.connectionService != null) {
      try {
        // Detach from the service before unbinding. A RemoteException is only printed, so
        // unbindService still runs.
        this.connectionService.unregister();
        this.connectionService.removeCallback(this.openServiceCallback);
      } catch (RemoteException localRemoteException) {
        localRemoteException.printStackTrace();
      }

      unbindService(this.openServiceConnection);
      if (this.expressionPanel != null)
        hideLockView();
    }
  }

  public boolean cancelDownCount()
  {
    // The countdown map is cleared only when a timer existed. The method returns true in every
    // case.
    if (this.refreshTimer != null) {
      this.refreshTimer.cancel();
      // purge drops the cancelled tasks from the timer queue before the reference is released.
      this.refreshTimer.purge();
      this.refreshTimer = null;
      this.countDownMap.clear();
    }
    return true;
  }

  private void restoreDraft()
  {
    String str = MessageDao.getInstance(this.context).getDraft(this.chatJid);
    // A stored draft is restored with emoji codes turned back into images. With no draft the input
    // is set to "", so text from a previous chat does not remain.
    if (str != null) {
      this.inputComponent.setInputContent(StringUtil.parseEmoji(getApplicationContext(), StringUtil.parseEmojiContent(getApplicationContext(), str), true));
    }
    else
      this.inputComponent.setInputContent("");
  }

  private void updateTitle()
  {
    // backgroundConfig must be loaded before this runs. Phone mode 1 shows the receiver icon.
    if (this.backgroundConfig.getPhoneMode() == 1) {
      this.phoneReceiverView.setVisibility(View.VISIBLE);
    } else {
      this.phoneReceiverView.setVisibility(View.GONE);
    }
    if (this.isGroupChat)
    {
      ChatGroup localChatGroup = ChatRoomManager.getInstance(this.context).getChatGroup(this.chatJid);
      if (localChatGroup != null) {
        List localList = ChatRoomManager.getInstance(this.context).getChatMembers(this.chatJid);
        this.groupMembers = ChatRoomManager.getInstance(this.context).getGroupMembers(this.chatJid);
        String str = localChatGroup.getName();
        // An empty group name falls back to the generic chat_room string.
        if (str.equals("")) {
          str = getResources().getString(R.string.chat_room);
        }

        Logger.log(3, new Object[] { "hm----ChatActivity-----p2495--confInfo.getIsUsed()==\u300b" + localChatGroup.getIsUsed() });
        // getIsUsed() == 0 hides the settings button and, outside choose mode, also resets
        // location sharing and reloads members.
        if (localChatGroup.getIsUsed() == 0) {
          if (this.actionButton != null)
            this.actionButton.setVisibility(View.GONE);
          if (this.chooseMode == null)
          {
            // The title gets the member count, e.g. a group "Team" with 5 members shows "Team(5)".
            // Choose mode shows the bare name.
            str = str + "(" + localList.size() + ")";
            totalInShare = 0;
            isShareMyLocation2 = false;
            refreshMember2();
          }
        } else if (this.chooseMode == null) {
          if (this.actionButton != null) {
            // Only a current member of the room sees the settings button.
            if (ChatRoomManager.getInstance(this.context).isMemberOfRoom(this.chatJid)) {
              this.actionButton.setVisibility(View.VISIBLE);
            } else {
              this.actionButton.setVisibility(View.GONE);
            }
          }
          str = str + "(" + localList.size() + ")";
        }

        this.titleNameView.setText(str);
        // The member list is used only for its size, so it is emptied after the title is set.
        localList.clear();
      } else if (this.actionButton != null) {
        this.actionButton.setVisibility(View.GONE);
      }
    } else {
      ChatMember localChatMember;
      if (this.isPublicAcc) {
        localChatMember = PublicAccountManager.getInstance(this.context).getPublicAccount(this.chatJid);
        if (localChatMember != null)
          this.titleNameView.setText(localChatMember.getName());
        else
          this.titleNameView.setText(StringUtil.formatJid(this.chatJid));
      }
      else {
        String str = ContactManager.getInstance(this.context).getDisplayName(this.chatJid);
        this.titleNameView.setText(str);
      }
    }
    this.titleNameView.refreshDrawableState();
  }

  void registerReceivers() {
    this.emojiReceiver = new EmojiRefreshReceiver();
    IntentFilter localIntentFilter = new IntentFilter();
    localIntentFilter.addAction("action_emoji_refresh");
    localIntentFilter.addAction("action_emoji_download");

    // The emoji and message receivers use the in-process local broadcast manager. Only
    // connectivity changes, which are sent by the system, need the global registerReceiver.
    AppContext.getLocalBroadcastManager().registerReceiver(this.emojiReceiver, localIntentFilter);

    localIntentFilter = new IntentFilter();
    localIntentFilter.addAction("roster.newmessage");
    localIntentFilter.addAction("multiuserchat.participant.status.change");
    localIntentFilter.addAction("cancel_attention_intent");
    localIntentFilter.addAction("pay_attention_intent");

    localIntentFilter.addAction("roster.reply_message");
    localIntentFilter.addAction("action_reconnect_successed");
    localIntentFilter.addAction("action_reconnect_failed");
    localIntentFilter.addAction("rejoin_multiuserroom_success");
    localIntentFilter.addAction("multiuserchat.info.change");
    localIntentFilter.addAction("com.sendmessage.finish");
    localIntentFilter.addAction("share_location");
    localIntentFilter.addAction("location_change");
    localIntentFilter.addAction("action_leave_romm_from_web");
    AppContext.getLocalBroadcastManager().registerReceiver(this.messageReceiver, localIntentFilter);

    localIntentFilter = new IntentFilter();
    localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    registerReceiver(this.connectivityReceiver, localIntentFilter);

    // Static flag, shared by all instances of this activity.
    receiversRegistered = true;
  }

  // Also called from EmojiRefreshReceiver, so every call re-applies the mode and all input
  // listeners.
  public void initEmojiUILayout()
  {
    this.inputComponent.setPublicAcc(this.isPublicAcc);
    if (!this.isPublicAcc)
    {
      // Mode 1 is the normal input bar. Public accounts use mode 2 with the menu component set up
      // for this jid.
      this.inputComponent.setMode(1);
      if (this.menuComponent != null) {
        this.menuComponent.setVisibility(View.GONE);
        this.inputComponent.setVisibility(View.VISIBLE);
      }
      if (this.actionChangeButton != null) {
        this.actionChangeButton.setVisibility(View.GONE);
      }
      // The add-emoji button handler is set only on phones, never on tablets.
      if (!StringUtil.isTablet()) {
        this.inputComponent.setAddEmojiListener(this.addEmojiClickListener);
      }

      this.inputComponent.setShowEmojiClickListener(this.gifEmojiClickListener);
    }
    else {
      this.inputComponent.setMode(2);

      initMenuComponent(this.chatJid);
    }

    this.inputComponent.setOnVoiceTouchListener(this.voiceTouchListener);

    this.inputComponent.setInputEditFocusChangeListener(this.inputFocusListener);
    this.inputComponent.setAlarmClickListener(this.alarmClickListener);
    this.inputComponent.setEncryptImageClickListener(this.encryptImageClickListener);
    this.inputComponent.setInputEditClickListener(this.inputClickListener);
    this.inputComponent.setOnTagListener(this.inputTagListener);

    this.inputComponent.setChatSendBtnListener(this.sendBtnListener);

    this.inputComponent.setFunctionListener(this.functionItemClickListener);
    // The Enter key sends only when the chat setting enter-send is 1. Otherwise no enter listener
    // is attached here.
    if (this.backgroundConfig.getEnterSend() == 1) {
      this.inputComponent.setTextEnterListener(this.textEnterListener);
    }
    // Mode 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN: the keyboard stays closed when the window gains
    // focus.
    getWindow().setSoftInputMode(3);
  }

  public void showSecurityImage(String paramString, int paramInt, IMMessage paramIMessage) {
    // The widget is built only when the layout is empty, so repeated calls just show the existing
    // one again.
    if (this.securityImageLayout.getChildCount() == 0) {
      SecurityImageWidget localSecurityImageWidget = new SecurityImageWidget(this, paramString, paramInt, paramIMessage);
      this.securityImageLayout.removeAllViews();
      // The lock panel is created only once and only while the app is in the foreground.
      if ((this.expressionPanel == null) && (getAppContext().isRunningForeground(this.context))) {
        this.expressionPanel = LoginConfigManager.createSecurityLock(this.context);
        LoginConfigManager.show(getApplicationContext(), this.expressionPanel, this.rootView);
      }
      this.securityImageLayout.addView(localSecurityImageWidget);
    }
    this.securityImageLayout.setVisibility(View.VISIBLE);
  }

  public void hidSecurityImage() {
    if (this.expressionPanel != null) {
      LoginConfigManager.hide(getApplicationContext(), this.expressionPanel, this.rootView);
      // Reset to null so that the next showSecurityImage creates a new lock panel.
      this.expressionPanel = null;
    }
    this.securityImageLayout.removeAllViews();
    this.securityImageLayout.setVisibility(View.GONE);
  }

  private void initViews2() {
    this.chooseLeftButton = ((ImageButton)findViewById(R.id.title_back));
    this.chooseRightButton = ((Button)findViewById(R.id.left_cancel_btn));

    this.securityImageLayout = ((LinearLayout)findViewById(R.id.security_image_layout));

    this.chooseRightButton.setOnClickListener(this.leftCancelListener);

    this.inputComponent = ((InputComponent)findViewById(R.id.input_component));

    // The click listener is set before init() on the input component.
    this.inputComponent.setinputClickListener(new InputComponent.InputClickListener() {
      public void onSelectPicture(View paramAnonymousView) {
        ChatActivity.this.selectNewPic(paramAnonymousView);
      }

      public void onClick(View paramAnonymousView) {
        ChatActivity.this.setencryptAlarmVis();
      }
    });
    this.inputComponent.init();

    this.tenSecondView = ((TextView)findViewById(R.id.ten_second));
    this.fifteenSecondView = ((TextView)findViewById(R.id.fifteen_second));
    this.twentySecondView = ((TextView)findViewById(R.id.twenty_second));
    this.thirtySecondView = ((TextView)findViewById(R.id.thirty_second));
    this.sixtySecondView = ((TextView)findViewById(R.id.sixty_second));
    this.maxSecondView = ((TextView)findViewById(R.id.max_second));

    Spanned localSpanned1 = Html.fromHtml("&infin;");
    this.maxSecondView.setText(localSpanned1);
    this.tenSecondView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView) {
        ChatActivity.this.inputComponent.setAlarm(true, "10");
        ChatActivity.this.alarmSeconds = 10;
        ChatActivity.this.bottomLayout.setVisibility(View.GONE);
      }
    });
    this.fifteenSecondView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView) {
        ChatActivity.this.inputComponent.setAlarm(true, "15");
        ChatActivity.this.alarmSeconds = 15;
        ChatActivity.this.bottomLayout.setVisibility(View.GONE);
      }
    });
    this.twentySecondView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView) {
        ChatActivity.this.inputComponent.setAlarm(true, "20");
        ChatActivity.this.alarmSeconds = 20;
        ChatActivity.this.bottomLayout.setVisibility(View.GONE);
      }
    });
    this.thirtySecondView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView) {
        ChatActivity.this.inputComponent.setAlarm(true, "30");
        ChatActivity.this.alarmSeconds = 30;
        ChatActivity.this.bottomLayout.setVisibility(View.GONE);
      }
    });
    this.sixtySecondView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView) {
        ChatActivity.this.inputComponent.setAlarm(true, "60");
        ChatActivity.this.alarmSeconds = 60;
        ChatActivity.this.bottomLayout.setVisibility(View.GONE);
      }
    });
    this.maxSecondView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView) {
        ChatActivity.this.inputComponent.setAlarm(true, "&infin;");
        // 0 stands for the unlimited (∞) choice. The other options store their seconds, 10 to 60.
        ChatActivity.this.alarmSeconds = 0;
        ChatActivity.this.bottomLayout.setVisibility(View.GONE);
      }
    });
    this.expressionView = ((ChatExpressionView)findViewById(R.id.chat_expression));

    this.messageListView = ((ListView)findViewById(R.id.chat_list));

    // A transparent cache colour hint lets the chat background show through while the list
    // scrolls.
    this.messageListView.setCacheColorHint(0);
    // The launch intent must carry extras. recall keeps its current value when the key is absent.
    Bundle localBundle = getIntent().getExtras();
    this.checkImageExtra = localBundle.getString("checkImage");
    this.recallFlag = localBundle.getBoolean("recall", this.recallFlag);
    // The adapter takes isGroupChat and chatJid as they stand at this point. onResume later
    // updates the jid with setChatJid.
    this.chatAdapter = new ChatAdapter(this, this, getMessages(), this.messageListView, this.isGroupChat, this.chatJid, this.recallFlag);
    this.chatAdapter.setMsgClickListener(this.msgClickListener);
    this.chatAdapter.setMessageLongClickListener(this.messageLongClickListener);
    this.chatAdapter.setCheckedChangeListener(this.checkedChangeListener);
    this.chatAdapter.setAvatarClickListener(this.avatarClickListener);
    this.messageListView.setAdapter(this.chatAdapter);

    this.messageListView.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
        if (ChatActivity.this.bottomLayout != null) {
          ChatActivity.this.bottomLayout.setVisibility(View.GONE);
        }
        ChatActivity.this.inputComponent.collapse();
        // Returning false lets the list still scroll and deliver item clicks after the panels
        // close.
        return false;
      }
    });
    this.refreshLayout = ((SwipeRefreshAndLoadMoreLayout)findViewById(R.id.swipe_container));
    this.refreshLayout.setColorSchemeColors(new int[] { -16776961, -65536, -256, -16711936 });

    this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
    {
      public void onRefresh() {
        // Pull-down loads older messages; 0 means no target message id.
        ChatActivity.this.headRefresh(true, 0);
      }
    });
    this.recordDialogLayout = ((ConstraintLayout)findViewById(R.id.recordDialog));
    this.recordIconView = ((ImageView)findViewById(R.id.record_icon));
    this.recordHintText = ((TextView)findViewById(R.id.record_tips));
    this.audioCountDownView = ((TextView)findViewById(R.id.audio_countDown));
    this.closeEncryptModeBtn = ((ImageView)findViewById(R.id.close_encrypt_mode));
    this.closeEncryptModeBtn.setVisibility(View.GONE);

    this.bottomLayout = ((LinearLayout)findViewById(R.id.encrypt_alarm));

    String[] arrayOfString = new String[4];
    // The four labels read "10", "15" and "30" followed by the seconds string, then "1" followed
    // by the minutes string.
    arrayOfString[0] = ("10" + this.context.getResources().getString(R.string.second));

    arrayOfString[1] = ("15" + this.context.getResources().getString(R.string.second));

    arrayOfString[2] = ("30" + this.context.getResources().getString(R.string.second));

    arrayOfString[3] = ("1" + this.context.getResources().getString(R.string.minute));

    this.alarmSpinnerAdapter = new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item, arrayOfString);

    this.alarmSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    this.closeEncryptModeBtn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView) {
        // compressImage must be non-null, because it is unboxed in order to flip it.
        ChatActivity.this.compressImage = Boolean.valueOf(!ChatActivity.this.compressImage.booleanValue());

        ChatActivity.this.updateInputMode();
      }
    });
  }

  private void initTitleViews() {
    this.titleNameView = ((TextView)findViewById(R.id.ivTitleName));
    this.phoneReceiverView = ((ImageView)findViewById(R.id.phone_receiver));

    // Any button from an earlier call is hidden first. The settings button is shown again only
    // when arriving from the chat list or from search.
    if (this.actionButton != null) {
      this.actionButton.setVisibility(View.GONE);
    }

    if ((this.fromActivity.equals("liaotianshi")) || (this.fromActivity.equals("SearchMessageActivity")))
    {
      this.actionButton = ((ImageButton)findViewById(R.id.settings_btn));

      this.actionButton.setVisibility(View.VISIBLE);
      this.actionButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View paramAnonymousView) {
          Object localObject;
          if (ChatActivity.this.isGroupChat) {
            if (ChatActivity.this.fromActivity.equalsIgnoreCase("SearchMessageActivity")) {
              // Clearing fromActivity stops onResume from calling headRefresh with search_id again
              // when the user returns from the settings screen.
              ChatActivity.this.fromActivity = "";
            }
            localObject = new Intent(ChatActivity.this.context, GroupChatSettingActivity.class);
            Bundle localBundle = new Bundle();
            ((Intent)localObject).putExtra("roomid", ChatActivity.this.chatJid);
            ((Intent)localObject).putExtra("from", "normal");
            ((Intent)localObject).putExtra("totalInShare", ChatActivity.totalInShare);

            ((Intent)localObject).putExtras(localBundle);
            ChatActivity.this.startActivity((Intent)localObject);
          }
          else if (ChatActivity.this.isPublicAcc) {
            ChatMember localChatMember = PublicAccountManager.getInstance(ChatActivity.this.context).getPublicAccount(ChatActivity.this.chatJid);
            if (localChatMember != null) {
              localObject = new Intent();
              Bundle localBundle = new Bundle();
              ((Intent)localObject).setClass(ChatActivity.this.context, SubscribeDetailActivity.class);

              localBundle.putString("sourcefrom", AppConstants.SOURCE_FROM_CHAT);

              localBundle.putString("public_id", localChatMember.getPublicId());
              ((Intent)localObject).putExtras(localBundle);
              ChatActivity.this.startActivity((Intent)localObject);
            } else {
              // The public account is no longer followed, so a toast is shown instead of the
              // detail screen.
              ToastUtil2.show(ChatActivity.this.context.getResources().getString(R.string.have_canceled_attention));
            }
          }
          else {
            if (ChatActivity.this.fromActivity.equalsIgnoreCase("SearchMessageActivity")) {
              // Same as the group branch: clearing fromActivity keeps onResume from jumping back
              // to the searched message on return.
              ChatActivity.this.fromActivity = "";
            }
            localObject = new Intent();
            ((Intent)localObject).putExtra("isvCard", false);
            ((Intent)localObject).putExtra("friendJID", ChatActivity.this.chatJid);
            ((Intent)localObject).setClass(ChatActivity.this.context, SingleChatsetActivity.class);
            ChatActivity.this.startActivity((Intent)localObject);
          }
        }
      });
    }
  }
}
