/*
 * Shows and edits the settings of one multi-user chat room, keyed by the roomId read from the
 * launching intent. onCreate reads the room row and its members from RoomDao and builds the member
 * grid, adding an add entry and, for the owner, a delete entry. Each row is wired to a small
 * listener class that holds the activity. The switches write flags straight to RoomDao, while the
 * room name and nickname are picked in SettingActivity and come back through onActivityResult.
 * Leaving the room or renaming yourself runs on a worker thread that reports to uiHandler on the
 * main looper, and onResume re-reads the room and registers a participant receiver that onPause
 * unregisters.
 */
package com.raltarel.civetphone.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.MemberAdapter;
import com.raltarel.civetphone.app.service.IMMultiUserChatService;
import com.raltarel.civetphone.dao.ConnectionHelper;
import com.raltarel.civetphone.dao.RoomDao;
import app.dialog.DialogHelper;
import com.raltarel.civetphone.model.bean.ChatRoomInfo;
import com.raltarel.civetphone.model.bean.RoomMember;
import com.raltarel.view.widget.NoScrollGridView;
import com.raltarel.civetphone.view.widget.ProgressDialog2;
import com.raltarel.civetphone.view.widget.UserInfoSet.SlipButton;
import app.util.ToastUtil;
import app.util.SystemUtil;
import app.store.ConferenceDao;
import app.store.MessageDao;
import com.raltarel.civetphone.view.widget.UserInfoSet.OnSlipChangedListener;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class ChatSetActivity extends BaseActivity {
  /**
   * Set to the newest instance in onCreate and cleared in onDestroy only if it still points at
   * that activity, so getInstance returns null once that screen is gone.
   */
  private static ChatSetActivity instance;
  private ImageButton backButton;
  private LinearLayout downArrowLayout;
  private NoScrollGridView memberGrid;
  /*群成员*/
  List memberList;
  /*查到的聊天室成员*/
  List roomMembers;
  /*群成员的jid列表*/
  private ArrayList memberJids;
  /**
   * Holds the entries shown in memberGrid; refreshMembers replaces its data through setData.
   */
  MemberAdapter memberAdapter;
  /*他人进入聊天*/
  private Button joinRoomButton;
  /**
   * Null when RoomDao has no row for roomId, and the code below checks for that before use. The
   * switches replace it with the row they just saved.
   */
  ChatRoomInfo roomInfo;
  private TextView roomNameText;
  TextView myNicknameText;
  private TextView roomLimitText;
  private RelativeLayout roomNameLayout;
  private RelativeLayout qrCodeLayout;
  private ImageView qrCodeImage;
  private RelativeLayout nicknameLayout;
  private RelativeLayout roomBackgroundLayout;
  private RelativeLayout cleanHistoryLayout;
  /*用户搜索层*/
  private RelativeLayout findContactLayout;
  /*退出群聊*/
  private Button exitButton;
  /*房间成员个数界面跳转*/
  private RelativeLayout roomLimitLayout;
  /*用来传值*/
  String roomId;
  private List pendingJids;
  /*databasehelper*/
  static RoomDao roomDao;
  public static List sharedRoomList = new ArrayList();
  /*设置置顶按钮*/
  private SlipButton sendToTopSwitch;
  /*接受信息*/
  private SlipButton receiveMessageSwitch;
  /*保存到通信录*/
  private SlipButton saveToContactSwitch;
  /*显示用户昵称*/
  private SlipButton showNicknameSwitch;
  /**
   * Static and set by readArguments; compared case-insensitively with member user ids to find the
   * user's own grid entry.
   */
  static String myUserId;
  /**
   * The joined chat taken from IMMultiUserChatService.rooms, or null if the room is not in that
   * map when the screen opens; renaming the room or yourself then ends in a toast or MSG_FAILED.
   */
  MultiUserChat multiUserChat;
  DialogHelper dialogHelper;
  /**
   * "normal" shows the member grid with its add entry and hides the join button. Any other value,
   * including null when the "from" extra is missing, shows only the join button.
   */
  private String fromSource;

  /**
   * Listeners and the handler are made here, before onCreate, because onCreate and the dialogs
   * hand out these fields. The defaults for roomId and fromSource are overwritten by
   * readArguments.
   */
  public ChatSetActivity() {
    roomId = "";
    fromSource = "normal";
    memberList = new ArrayList();
    multiUserChat = null;
    participantReceiver = null;
    memberJids = new ArrayList();
    pendingJids = new ArrayList();
    cleanHistoryConfirmListener = new CleanHistoryConfirmListener(this);
    cleanHistoryCancelListener = new CleanHistoryCancelListener(this);
    exitConfirmListener = new ExitConfirmListener(this);
    exitCancelListener = new ExitCancelListener(this);
    uiHandler = new ChatSetHandler(this);
    backClickListener = new BackClickListener(this);
    findContactListener = new FindContactListener(this);
  }

  private View.OnClickListener backClickListener;
  private View.OnClickListener findContactListener;
  /**
   * Created anew in each onResume and unregistered in onPause, so each registration has its own
   * unregister.
   */
  private ParticipantReceiver participantReceiver;

  public static ChatSetActivity getInstance() {
    return instance;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.chat_set);
    instance = this;
    activityMap.put("chatset", instance);
    initTopBar(getResources().getString(R.string.chat_set));
    dialogHelper = new DialogHelper(this);
    // Must run before the RoomDao calls below, since it sets roomId and the static roomDao.
    readArguments();
    //依靠roomId查询群信息
    roomInfo = roomDao.getRoomInfo(roomId);
    //查询该群的成员列表
    roomMembers = roomDao.getMembers(roomId);
    // Each member gives one grid entry and one jid, built as userId + "@" + the login server
    // domain; user id u on domain d gives u@d.
    for (int i = 0; i < roomMembers.size(); i++) {
      memberList.add((RoomMember) roomMembers.get(i));
      memberJids.add((new StringBuilder(String.valueOf(((RoomMember) roomMembers.get(i)).userId)).append("@").append(getLoginConfig().serverDomain)).toString());
    }

    // The pseudo entries go after the real members, so memberJids is shorter than memberList:
    // three members in an owner's room give five grid entries but three jids.
    if ("normal".equals(fromSource)) {
      //添加成员按钮
      RoomMember roomAddMember = new RoomMember();
      roomAddMember.userId = "adduser";
      roomAddMember.displayName = getResources().getString(R.string.addnew);
      memberList.add(roomAddMember);
      //存在一个删除按钮，群主可删除群成员
      RoomMember roomDeleteMember = new RoomMember();
      roomDeleteMember.userId = "deleteuser";
      roomDeleteMember.displayName = getResources().getString(R.string.chat_delete);

      // Only the owner (flag 1) gets the delete entry; a missing room row counts as not owner.
      if (roomInfo != null && roomInfo.getOwnerFlag() == 1) {
        memberList.add(roomDeleteMember);
      }
    }
    memberGrid = (NoScrollGridView) findViewById(R.id.chatpeople);

    backButton = (ImageButton) findViewById(R.id.title_back);
    backButton.setOnClickListener(backClickListener);
    // The owner flag falls back to 0 when the room row is missing, the same rule as for the delete
    // entry above.
    memberAdapter = new MemberAdapter(this, memberList, memberJids, roomInfo != null ? roomInfo.getOwnerFlag() : 0, roomId, getLoginConfig());
    memberGrid.setAdapter(memberAdapter);
    // The touch listener only reacts to taps between items and returns false, so the grid's own
    // item clicks still work.
    memberGrid.setOnTouchListener(new MemberGridTouchListener(this));
    downArrowLayout = (LinearLayout) findViewById(R.id.head_image_down);
    joinRoomButton = (Button) findViewById(R.id.join_room_button);
    sendToTopSwitch = (SlipButton) findViewById(R.id.sendchattotop);
    receiveMessageSwitch = (SlipButton) findViewById(R.id.getmessage);
    saveToContactSwitch = (SlipButton) findViewById(R.id.savetocontact);
    showNicknameSwitch = (SlipButton) findViewById(R.id.showfriendnickname);
    joinRoomButton.setOnClickListener(new JoinRoomListener(this));

    sendToTopSwitch.setOnSlipChangedListener(new SendToTopListener(this));

    receiveMessageSwitch.setOnSlipChangedListener(new ReceiveMessageListener(this));

    saveToContactSwitch.setOnSlipChangedListener(new SaveToContactListener(this));

    showNicknameSwitch.setOnSlipChangedListener(new ShowNicknameListener(this));

    roomNameText = (TextView) findViewById(R.id.roomname);
    myNicknameText = (TextView) findViewById(R.id.mynickname);
    roomLimitText = (TextView) findViewById(R.id.roomlimit);
    roomNameLayout = (RelativeLayout) findViewById(R.id.updateroomname);
    qrCodeLayout = (RelativeLayout) findViewById(R.id.makeqrcode);
    nicknameLayout = (RelativeLayout) findViewById(R.id.setnicknameinroom);
    roomBackgroundLayout = (RelativeLayout) findViewById(R.id.setroombg);
    findContactLayout = (RelativeLayout) findViewById(R.id.findcontect);
    roomLimitLayout = (RelativeLayout) findViewById(R.id.setroomlimit);
    findContactLayout.setOnClickListener(findContactListener);
    roomLimitLayout.setOnClickListener(new RoomLimitListener(this));

    nicknameLayout.setOnClickListener(new NicknameListener(this));

    roomBackgroundLayout.setOnClickListener(new RoomBackgroundListener(this));
    //二维码
    qrCodeImage = (ImageView) findViewById(R.id.qrcode);
    qrCodeLayout.setOnClickListener(new QrCodeListener(this));
    //清除聊天记录
    cleanHistoryLayout = (RelativeLayout) findViewById(R.id.cleanhistory);
    cleanHistoryLayout.setOnClickListener(new CleanHistoryListener(this));

    exitButton = (Button) findViewById(R.id.chatexit);
    exitButton.setOnClickListener(new ExitListener(this));
    roomNameLayout.setOnClickListener(new RoomNameListener(this));
  }

  /*清空聊天记录确认对话框*/
  static void showCleanHistoryDialog(ChatSetActivity activity) {
    // Builds a message-only dialog with two buttons. Both listeners close it through dialogHelper,
    // and only the confirm listener deletes anything.
    ProgressDialog2 dialog = new ProgressDialog2(activity.context);
    dialog.setCenterMessage(activity.getResources().getString(R.string.delete_chat_history));
    dialog.setCenterBack("notitle");
    dialog.setButtons("\u786e\u5b9a", "\u53d6\u6d88", activity.cleanHistoryConfirmListener, activity.cleanHistoryCancelListener);
    activity.dialogHelper.showDialog(dialog);
  }

  /*退出群聊确认对话框*/
  static void showExitDialog(ChatSetActivity activity) {
    // Same dialog shape as the clear-history one, wired to the exit listeners.
    ProgressDialog2 dialog = new ProgressDialog2(activity.context);
    dialog.setCenterMessage(activity.getResources().getString(R.string.delete_exit_chatroom));
    dialog.setCenterBack("notitle");
    dialog.setButtons("\u786e\u5b9a", "\u53d6\u6d88", activity.exitConfirmListener, activity.exitCancelListener);
    activity.dialogHelper.showDialog(dialog);
  }

  /*显示新的群昵称并更新成员列表中自己的名字*/
  static void updateMyNickname(ChatSetActivity activity, String nickname) {
    // Every memberList entry whose userId equals myUserId, ignoring case, gets the new display
    // name, and then the grid is redrawn.
    activity.myNicknameText.setText(nickname);
    for (int i = 0; i < activity.memberList.size(); i++) {
      RoomMember member = (RoomMember) activity.memberList.get(i);
      if (member.userId.equalsIgnoreCase(myUserId)) {
        member.displayName = nickname;
        activity.memberList.set(i, member);
      }
    }
    activity.memberAdapter.notifyDataSetChanged();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 0 is Activity.RESULT_CANCELED, so a cancelled SettingActivity changes nothing. Request 10
    // carries the room name and 11 the nickname.
    if (resultCode != 0)
      switch (requestCode) {
        // The subject is changed on the calling thread between showing and dismissing the progress
        // dialog. The room row's "subject" field is written only after the server change returns
        // without an exception.
        case 10: // '\n'
          try {
            showProgressDialog(getResources().getString(R.string.modifing));
            String content = data.getExtras().getString("roomname");
            ConnectionHelper connectionHelper = ConnectionHelper.getInstance(context);
            // Only a connection status of 0 goes on to the server; any other status shows the
            // io_exception text instead.
            int i = connectionHelper.status;
            if (i == 0) {
              if (multiUserChat != null)
                try {
                  multiUserChat.changeSubject(content);
                  roomDao.updateRoomField("subject", content, roomId);
                } catch (XMPPException e) {
                  ToastUtil.show("server\u6ca1\u53cd\u5e94");
                } catch (IllegalStateException e) {
                  ToastUtil.show("\u8fde\u63a5\u5931\u8d25");
                }
              else
                ToastUtil.show(getResources().getString(R.string.updateRoomName));
            } else
              ToastUtil.show(getResources().getString(R.string.io_exception));
            // Reached on every path through case 10 that did not throw, so the progress dialog is
            // closed whether or not the rename worked.
            dialogHelper.dismissDialog();

          } catch (Exception exception) {
            exception.printStackTrace();
          }
          break;

        case 11: // '\013'
          try {
            // The nickname is read before the dialog shows, so missing extras land in the catch
            // with no dialog open. The server call runs in NicknameUpdateThread, and uiHandler
            // closes the dialog. The case has no break, but the default that follows only breaks.
            String nickName = data.getExtras().getString("mynickname");
            showProgressDialog(getResources().getString(R.string.modifing));
            (new NicknameUpdateThread(this, nickName)).start();
          } catch (Exception e) {
            e.printStackTrace();
          }

        default:
          break;
      }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onResume() {
    // Re-read on every resume, so room changes stored while another screen was in front show up
    // here.
    roomInfo = roomDao.getRoomInfo(roomId);
    roomMembers = roomDao.getMembers(roomId);
    if (roomInfo != null) {
      //显示自己的昵称
      myNicknameText.setText(roomInfo.getMyNickname());
      String userWithId;
      String userWithName;
      for (int i = 0; i < memberList.size(); i++) {
        userWithId = ((RoomMember) memberList.get(i)).userId;
        userWithName = ((RoomMember) memberList.get(i)).displayName;
        // Renames the user's own grid entry to the nickname stored in the room row.
        if (userWithId.equalsIgnoreCase(myUserId)) {
          ((RoomMember) memberList.get(i)).displayName = roomInfo.getMyNickname();
        }
      }
      memberAdapter.notifyDataSetChanged();
      roomNameText.setText(roomInfo.getRoomName());
      // The limit is shown as the stored number followed by a unit character.
      roomLimitText.setText((new StringBuilder(String.valueOf(roomInfo.getRoomLimit()))).append("人").toString());

      // Each switch is checked only for a stored flag of 1; 0 or any other value leaves it off.
      if (roomInfo.getTopFlag() == 1)
        sendToTopSwitch.setCheck(true);
      else
        sendToTopSwitch.setCheck(false);
      if (roomInfo.getReceiveFlag() == 1)
        receiveMessageSwitch.setCheck(true);
      else
        receiveMessageSwitch.setCheck(false);
      if (roomInfo.getSaveToContactFlag() == 1)
        saveToContactSwitch.setCheck(true);
      else
        saveToContactSwitch.setCheck(false);
      if (roomInfo.getShowNicknameFlag() == 1)
        showNicknameSwitch.setCheck(true);
      else
        showNicknameSwitch.setCheck(false);
    }
    // Set on every resume, but the choice depends only on fromSource.
    if ("normal".equals(fromSource)) {
      joinRoomButton.setVisibility(View.GONE);
      downArrowLayout.setVisibility(View.VISIBLE);
    } else {
      joinRoomButton.setVisibility(View.VISIBLE);
      downArrowLayout.setVisibility(View.GONE);
    }
    // Registered on the application context from AppContext, so onPause must unregister this same
    // object.
    participantReceiver = new ParticipantReceiver(this);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("multiuserchat.participant.status.change");
    AppContext.getInstance().registerReceiver(participantReceiver, intentFilter);
    super.onResume();
  }

  /*重新读取群成员并刷新成员表格*/
  static void refreshMembers(ChatSetActivity activity) {
    // Rebuilds the grid from the member table with the same rules as onCreate: real members, then
    // add, then delete for the owner, judged by the roomInfo last loaded. The fresh lists go to
    // the adapter through setData, while the activity's memberList and memberJids fields keep the
    // lists built in onCreate.
    List members = roomDao.getMembers(activity.roomId);
    List newMemberList = new ArrayList();
    ArrayList newMemberJids = new ArrayList();
    for (int i = 0; i < members.size(); i++) {
      newMemberList.add((RoomMember) members.get(i));
      newMemberJids.add((new StringBuilder(String.valueOf(((RoomMember) members.get(i)).userId)).append("@").append(activity.getLoginConfig().serverDomain)).toString());
    }
    if ("normal".equals(activity.fromSource)) {
      RoomMember roomAddMember = new RoomMember();
      roomAddMember.userId = "adduser";
      roomAddMember.displayName = activity.getResources().getString(R.string.addnew);
      newMemberList.add(roomAddMember);
      RoomMember roomDeleteMember = new RoomMember();
      roomDeleteMember.userId = "deleteuser";
      roomDeleteMember.displayName = activity.getResources().getString(R.string.chat_delete);
      if (activity.roomInfo != null && activity.roomInfo.getOwnerFlag() == 1) {
        newMemberList.add(roomDeleteMember);
      }
    }
    activity.memberAdapter.setData(newMemberList, newMemberJids);
    activity.memberAdapter.notifyDataSetChanged();
  }

  @Override
  protected final void readArguments() {
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    // roomId and fromSource come from the "roomid" and "from" extras; a launch without extras
    // throws here on the null bundle.
    roomId = bundle.getString("roomid");
    fromSource = bundle.getString("from");
    // The chat is looked up once, when the screen opens, so a room joined later stays null for
    // this screen.
    if (IMMultiUserChatService.rooms.containsKey(roomId))
      multiUserChat = (MultiUserChat) IMMultiUserChatService.rooms.get(roomId);
    else
      multiUserChat = null;
    // roomDao and myUserId are static, so every instance writes them; both are set before onCreate
    // reads from the database.
    roomDao = RoomDao.getInstance(context);
    myUserId = getLoginConfig().userId;
  }

  @Override
  public void onBackPressed() {
    // MemberAdapter.mode is static and shared, so it is reset here to stop a later grid from
    // starting in delete mode. finish is called directly instead of super.onBackPressed.
    MemberAdapter.mode = "normal";
    activityMap.remove("chatset");
    finish();
  }

  @Override
  protected void onDestroy() {
    // Reset again because the activity can also end without the back key, for example after
    // leaving the room.
    MemberAdapter.mode = "normal";
    releaseViews(findViewById(R.id.main_layout));
    // A newer instance may already have replaced the static reference, so it is cleared only when
    // it still points here.
    if (instance == this) {
      instance = null;
    }
    System.gc();
    super.onDestroy();
  }

  /*实现监听撤销*/
  @Override
  protected void onPause() {
    // Pairs with the registration in onResume.
    if (participantReceiver != null) {
      AppContext.getInstance().unregisterReceiver(participantReceiver);
    }
    super.onPause();
  }

  /**
   * Static so the nested listener classes can reach the private showProgressDialog.
   */
  static void showProgress(ChatSetActivity activity, String message) {
    activity.showProgressDialog(message);
  }

  /*清空聊天记录*/
  View.OnClickListener cleanHistoryConfirmListener;

  /*点击取消*/
  View.OnClickListener cleanHistoryCancelListener;
  /*退出群聊对话框*/
  View.OnClickListener exitConfirmListener;
  View.OnClickListener exitCancelListener;
  /**
   * Bound to the main looper (see ChatSetHandler), so worker threads post their results here
   * before views are touched.
   */
  Handler uiHandler;

  /**
   * The back key closes this dialog through ProgressCancelListener. That does not stop a running
   * worker thread, whose later uiHandler message still arrives.
   */
  private void showProgressDialog(String dialogMessage) {
    ProgressDialog2 progressDialog = new ProgressDialog2(this.context);
    progressDialog.setCenterProgressDialog(dialogMessage);
    dialogHelper.showCancelableDialog(progressDialog, new ProgressCancelListener(this));
  }

  static void dismissProgress(ChatSetActivity activity) {
    activity.dialogHelper.dismissDialog();
  }

  /** uiHandler codes: the new room nickname is set (obj), a step failed, the room was left. */
  static final int MSG_NICKNAME_DONE = 1;
  /**
   * ChatSetHandler treats any code other than MSG_NICKNAME_DONE and MSG_EXITED the way it treats
   * MSG_FAILED.
   */
  static final int MSG_FAILED = -1;
  static final int MSG_EXITED = 2;

  /** "Clear history" confirmed: the room's messages go, and an open chat shows none. */
  static class CleanHistoryConfirmListener implements View.OnClickListener {
    private final ChatSetActivity activity;

    CleanHistoryConfirmListener(ChatSetActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      // The dialog closes first, and then the room's messages are removed through MessageDao on
      // the main thread. An open ChatActivity is cleared so it stops showing the deleted messages.
      activity.dialogHelper.dismissDialog();
      MessageDao.getInstance(activity.context).clearHistory(activity.roomId);
      if (ChatActivity.getInstance() != null) {
        ChatActivity.getInstance().removeAllDisplayMessage();
      }
      ToastUtil.show(activity.getResources().getString(R.string.chathis_deleted));
    }
  }

  static class CleanHistoryCancelListener implements View.OnClickListener {
    private final ChatSetActivity activity;

    CleanHistoryCancelListener(ChatSetActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      activity.dialogHelper.dismissDialog();
    }
  }

  /**
   * "Leave the room" confirmed: the room is left on the server, then the room, its members and
   * its messages are dropped here; uiHandler closes the screens (MSG_EXITED).
   */
  static class ExitConfirmListener implements View.OnClickListener {
    private final ChatSetActivity activity;

    ExitConfirmListener(ChatSetActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      activity.dialogHelper.dismissDialog();
      // Without a network connection only the toast appears, and nothing is left or deleted.
      if (!SystemUtil.isNetworkConnected(activity.context)) {
        ToastUtil.show(activity.getResources().getString(R.string.check_connection));
        return;
      }
      showProgress(activity, activity.getResources().getString(R.string.processing));
      new Thread() {
        @Override
        public void run() {
          // A failed leave is only logged, so the local room, its occupants and its messages are
          // still removed, and MSG_EXITED is still sent.
          try {
            if (activity.multiUserChat != null) {
              activity.multiUserChat.leave();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          // Removes the room from the shared map that readArguments reads, so a later settings
          // screen for this room gets a null chat.
          if (IMMultiUserChatService.rooms != null) {
            IMMultiUserChatService.rooms.remove(activity.roomId);
          }
          ConferenceDao.getInstance(activity.context).deleteConf(activity.roomId);
          ConferenceDao.getInstance(activity.context).deleteOccupants(activity.roomId);
          MessageDao.getInstance(activity.context).deleteMessages(activity.roomId);
          activity.uiHandler.sendEmptyMessage(MSG_EXITED);
        }
      }.start();
    }
  }

  static class ExitCancelListener implements View.OnClickListener {
    private final ChatSetActivity activity;

    ExitCancelListener(ChatSetActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      activity.dialogHelper.dismissDialog();
    }
  }

  /** Results of the background steps (see the MSG_ codes). */
  static class ChatSetHandler extends Handler {
    private final ChatSetActivity activity;

    ChatSetHandler(ChatSetActivity activity) {
      // Bound to the main looper so handleMessage can touch views whatever thread sent the
      // message.
      super(Looper.getMainLooper());
      this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
      // Every result, failures included, closes the progress dialog first.
      dismissProgress(activity);
      switch (msg.what) {
        case MSG_NICKNAME_DONE:
          updateMyNickname(activity, (String) msg.obj);
          break;
        case MSG_EXITED:
          // Closing ChatActivity as well keeps the user from landing back in the chat of a room
          // just left.
          if (ChatActivity.getInstance() != null) {
            ChatActivity.getInstance().finish();
          }
          activityMap.remove("chatset");
          activity.finish();
          break;
        default:
          ToastUtil.show(activity.getResources().getString(R.string.modify_fail));
          break;
      }
    }
  }

  /** Back: leaves the members' delete mode and closes the screen. */
  static class BackClickListener implements View.OnClickListener {
    private final ChatSetActivity activity;

    BackClickListener(ChatSetActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      // Goes through onBackPressed so the mode reset and the activityMap removal happen for both
      // back paths.
      activity.onBackPressed();
    }
  }

  /** Searches the room's chat history. */
  static class FindContactListener implements View.OnClickListener {
    private final ChatSetActivity activity;

    FindContactListener(ChatSetActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      // The room id travels as "chatJID" for SearchMessageActivity.
      Intent intent = new Intent(activity, SearchMessageActivity.class);
      intent.putExtra("chatJID", activity.roomId);
      activity.startActivity(intent);
    }
  }

  /** A tap beside the member heads ends the delete mode. */
  static class MemberGridTouchListener implements View.OnTouchListener {
    private final ChatSetActivity activity;

    MemberGridTouchListener(ChatSetActivity activity) {
      this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // Acts only on finger up, only while the adapter is out of "normal" mode, and only when no
      // item lies under the touch point. pointToPosition returns INVALID_POSITION for gaps and
      // empty space.
      if (event.getAction() == MotionEvent.ACTION_UP && !"normal".equals(MemberAdapter.mode)
          && ((AbsListView) v).pointToPosition((int) event.getX(), (int) event.getY()) == AdapterView.INVALID_POSITION) {
        MemberAdapter.mode = "normal";
        activity.memberAdapter.notifyDataSetChanged();
      }
      // Returning false leaves the event to the grid, so item taps still reach the adapter.
      return false;
    }
  }

  /** Opened from an invitation or a shared room: enters the room's chat. */
  static class JoinRoomListener implements View.OnClickListener {
    private final ChatSetActivity activity;

    JoinRoomListener(ChatSetActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      // "to" carries the room id, and finishing here means back from the chat skips this screen.
      Intent intent = new Intent(activity, ChatActivity.class);
      intent.putExtra("to", activity.roomId);
      activity.startActivity(intent);
      activity.finish();
    }
  }

  /** The four switches store their state in the room's settings. */
  static class RoomSettingListener implements OnSlipChangedListener {
    private final ChatSetActivity activity;
    private final String setting;

    RoomSettingListener(ChatSetActivity activity, String setting) {
      this.activity = activity;
      this.setting = setting;
    }

    @Override
    public void onSlipChanged(View view, boolean checked) {
      // Reads a fresh row instead of using activity.roomInfo, so flags saved by the other switches
      // are kept. Without a row nothing is saved.
      ChatRoomInfo info = roomDao.getRoomInfo(activity.roomId);
      if (info == null) {
        return;
      }
      int value = checked ? 1 : 0;
      // Any setting name other than "top", "notify" or "contact" falls through to the
      // show-nickname flag. Checked stores 1 and unchecked stores 0.
      if ("top".equals(setting)) {
        info.setSendToTop(value);
      } else if ("notify".equals(setting)) {
        info.setMessageNotify(value);
      } else if ("contact".equals(setting)) {
        info.setSaveToContact(value);
      } else {
        info.setShowNickname(value);
      }
      roomDao.saveRoom(info);
      // Keeps the activity's copy matching what was just saved, since refreshMembers and the name
      // and QR listeners read it.
      activity.roomInfo = info;
    }
  }

  static class SendToTopListener extends RoomSettingListener {
    SendToTopListener(ChatSetActivity activity) {
      super(activity, "top");
    }
  }

  static class ReceiveMessageListener extends RoomSettingListener {
    ReceiveMessageListener(ChatSetActivity activity) {
      super(activity, "notify");
    }
  }

  static class SaveToContactListener extends RoomSettingListener {
    SaveToContactListener(ChatSetActivity activity) {
      super(activity, "contact");
    }
  }

  static class ShowNicknameListener extends RoomSettingListener {
    ShowNicknameListener(ChatSetActivity activity) {
      super(activity, "nickname");
    }
  }

  static class RoomLimitListener implements View.OnClickListener {
    private final ChatSetActivity activity;

    RoomLimitListener(ChatSetActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      Intent intent = new Intent(activity, RoomLimitActivity.class);
      intent.putExtra("roomid", activity.roomId);
      activity.startActivity(intent);
    }
  }

  /** The user's nickname in the room; the answer comes back under request code 11. */
  static class NicknameListener implements View.OnClickListener {
    private final ChatSetActivity activity;

    NicknameListener(ChatSetActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      // Hands SettingActivity type "3" and the nickname now on screen under its "oldcontect" key.
      Intent intent = new Intent(activity, SettingActivity.class);
      intent.putExtra("type", "3");
      intent.putExtra("oldcontect", activity.myNicknameText.getText().toString());
      activity.startActivityForResult(intent, 11);
    }
  }

  /** The room's name; the answer comes back under request code 10. */
  static class RoomNameListener implements View.OnClickListener {
    private final ChatSetActivity activity;

    RoomNameListener(ChatSetActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      // Type "2" is sent for the room name; a missing room row sends an empty current value.
      Intent intent = new Intent(activity, SettingActivity.class);
      intent.putExtra("type", "2");
      intent.putExtra("oldcontect", activity.roomInfo != null ? activity.roomInfo.getRoomName() : "");
      activity.startActivityForResult(intent, 10);
    }
  }

  static class RoomBackgroundListener implements View.OnClickListener {
    private final ChatSetActivity activity;

    RoomBackgroundListener(ChatSetActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      Intent intent = new Intent(activity, ChatBackGroundActivity.class);
      // Sends type 1 with the room id as "chatid".
      intent.putExtra("chatid", activity.roomId);
      intent.putExtra("type", 1);
      activity.startActivity(intent);
    }
  }

  static class QrCodeListener implements View.OnClickListener {
    private final ChatSetActivity activity;

    QrCodeListener(ChatSetActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      Intent intent = new Intent(activity, GroupQRCodeActivity.class);
      intent.putExtra("roomid", activity.roomId);
      // An empty subject is passed when the room row is missing.
      intent.putExtra("subject", activity.roomInfo != null ? activity.roomInfo.getSubject() : "");
      activity.startActivity(intent);
    }
  }

  static class CleanHistoryListener implements View.OnClickListener {
    private final ChatSetActivity activity;

    CleanHistoryListener(ChatSetActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      showCleanHistoryDialog(activity);
    }
  }

  static class ExitListener implements View.OnClickListener {
    private final ChatSetActivity activity;

    ExitListener(ChatSetActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      showExitDialog(activity);
    }
  }

  /** Changes the user's nickname in the room, then stores it; uiHandler shows the result. */
  static class NicknameUpdateThread extends Thread {
    private final ChatSetActivity activity;
    private final String nickname;

    NicknameUpdateThread(ChatSetActivity activity, String nickname) {
      this.activity = activity;
      this.nickname = nickname;
    }

    @Override
    public void run() {
      try {
        // A missing chat or nickname reports MSG_FAILED without any server call.
        if (activity.multiUserChat == null || nickname == null) {
          activity.uiHandler.sendEmptyMessage(MSG_FAILED);
          return;
        }
        // If the server call throws, the catch reports MSG_FAILED and the stored nickname stays
        // unchanged.
        activity.multiUserChat.changeNickname(nickname);
        ChatRoomInfo info = roomDao.getRoomInfo(activity.roomId);
        // The stored nickname changes only when the row exists, but MSG_NICKNAME_DONE is sent
        // either way, so the screen shows the new name.
        if (info != null) {
          info.setNickname(nickname);
          roomDao.saveRoom(info);
        }
        // obtainMessage carries the nickname as obj, which ChatSetHandler casts back to String for
        // updateMyNickname.
        activity.uiHandler.obtainMessage(MSG_NICKNAME_DONE, nickname).sendToTarget();
      } catch (Exception e) {
        e.printStackTrace();
        activity.uiHandler.sendEmptyMessage(MSG_FAILED);
      }
    }
  }

  /** Someone joined or left the room: the member grid is read again. */
  static class ParticipantReceiver extends BroadcastReceiver {
    private final ChatSetActivity activity;

    ParticipantReceiver(ChatSetActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // A receiver registered without a handler runs on the main thread, so refreshMembers can
      // update the adapter directly.
      refreshMembers(activity);
    }
  }

  /** The back key closes the wait dialog. */
  static class ProgressCancelListener implements DialogInterface.OnKeyListener {
    private final ChatSetActivity activity;

    ProgressCancelListener(ChatSetActivity activity) {
      this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      // Consumes only the back key; other keys go on to the dialog.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        dismissProgress(activity);
        return true;
      }
      return false;
    }
  }
}
