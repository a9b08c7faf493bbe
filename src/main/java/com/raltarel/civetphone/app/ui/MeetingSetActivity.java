/*
 * Settings screen of one chat room, keyed by the roomid extra. readIntentExtras takes the room id
 * and the from source and finds the room's live MultiUserChat in IMMultiUserChatService.rooms, if
 * any. It also sets the static RoomDao and user name that the rest reads. onCreate builds the
 * member grid from stored members plus an add entry, and for role 1 a delete entry, then wires the
 * switches and rows; onResume rereads the room and syncs the views. Room-name and own-nickname
 * edits return through onActivityResult with request codes 10 and 11. The nickname change and
 * leaving the room run on threads and report to MeetingSetHandler by code.
 */
package com.raltarel.civetphone.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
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
import app.util.ToastUtil;
import com.raltarel.civetphone.view.widget.UserInfoSet.SlipButton;
import com.raltarel.civetphone.view.widget.UserInfoSet.OnSlipChangedListener;
import app.store.ConferenceDao;
import app.store.MessageDao;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class MeetingSetActivity extends BaseActivity {

    /**
     * Static and set in readIntentExtras; updateMyNickname and onResume match grid entries against
     * it ignoring case.
     */
    static String myUsername;
    ChatRoomInfo roomInfo;
    /**
     * Static so the nested listener and thread classes can reach it directly; it is null until
     * readIntentExtras has run.
     */
    static RoomDao roomService;
    DialogHelper dialogService;
    String roomId = "";
    /**
     * Any value other than normal, a missing from extra included, hides the member heads and the
     * add/delete entries and shows the join button instead.
     */
    private String source = "normal";
    List members;
    /**
     * Holds one jid for each real member, built as username@domain. The add and delete entries
     * have none, so this list can be one or two shorter than memberItems.
     */
    private ArrayList memberJids = new ArrayList();
    private List memberList = new ArrayList();
    public static List openChatList = new ArrayList();
    private LinearLayout headImageLayout;
    List memberItems = new ArrayList();
    private TextView roomNameView;
    TextView nicknameView;
    private TextView roomLimitView;
    private ImageView qrCodeImage;
    private ImageButton backButton;
    private Button joinRoomButton;
    private SlipButton sendToTopButton;
    private SlipButton messageNotifyButton;
    private SlipButton saveContactButton;
    private SlipButton showNicknameButton;
    private NoScrollGridView memberGrid;
    private RelativeLayout roomNameLayout;
    private RelativeLayout qrCodeLayout;
    private RelativeLayout nicknameLayout;
    private RelativeLayout backgroundLayout;
    private RelativeLayout roomLimitLayout;
    private RelativeLayout findContactLayout;
    private RelativeLayout clearHistoryLayout;
    private Button exitButton;
    MemberAdapter memberAdapter;
    /**
     * Stays null when the room has no live connection in IMMultiUserChatService.rooms; the name
     * change then only shows a notice, and leaving skips leave().
     */
    MultiUserChat multiUserChat = null;
	private ParticipantStatusReceiver participantReceiver = null;
	private static MeetingSetActivity instance;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 把当前的Activity注册到全局的Map中
        setContentView(R.layout.meeting_set);
        instance = this;
        activityMap.put("chatset", instance);
        initTopBar(getResources().getString(R.string.chat_set));
        dialogService = new DialogHelper(this);
        // Must come before the RoomDao calls below, since it sets roomService, roomId and
        // myUsername.
        this.readIntentExtras();
        roomInfo = roomService.getRoomInfo(roomId);
        members = roomService.getMembers(roomId);
        
        // Example: three stored members give three grid entries and three jids here.
        for (int i = 0; i < members.size(); i++) {
        	memberItems.add((RoomMember) members.get(i));
        	memberJids.add(((RoomMember) members.get(i)).username + "@"
                    + getLoginConfig().domain); 
        }
        // The add entry always follows the members; the delete entry is added only for role 1.
        // With three members the grid then has 4 cells for role 0 and 5 for role 1.
        if ("normal".equals(source)) {
            RoomMember roomMember = new RoomMember();
            roomMember.username = "adduser";
            roomMember.nickname = getResources().getString(R.string.addnew);
            memberItems.add(roomMember);
            RoomMember roomMember1 = new RoomMember();
            roomMember1.username = "deleteuser";
            roomMember1.nickname = getResources().getString(R.string.chat_delete);

            if (roomInfo != null && roomInfo.getRole() == 1) {
            	memberItems.add(roomMember1);
            }
        }

        memberGrid = (NoScrollGridView) findViewById(R.id.chatpeople);

        backButton = (ImageButton) findViewById(R.id.title_back);
        backButton.setOnClickListener(backClickListener);

        // Role falls back to 0 when the room is not stored.
        memberAdapter = new MemberAdapter(this, memberItems, memberJids,roomInfo != null ? roomInfo.getRole() : 0, roomId, getLoginConfig());

        memberGrid.setAdapter(memberAdapter);
        memberGrid.setOnTouchListener(new MemberGridTouchListener(this));
        
        headImageLayout = (LinearLayout) findViewById(R.id.head_image_down);
        joinRoomButton = (Button) findViewById(R.id.join_room_button);
        sendToTopButton = (SlipButton) findViewById(R.id.sendchattotop);
        messageNotifyButton = (SlipButton) findViewById(R.id.getmessage);
        saveContactButton = (SlipButton) findViewById(R.id.savetocontact);
        showNicknameButton = (SlipButton) findViewById(R.id.showfriendnickname);

        joinRoomButton.setOnClickListener(new JoinRoomClickListener(this));

        sendToTopButton.setOnSlipChangedListener(new SendToTopChangedListener(this));

        messageNotifyButton.setOnSlipChangedListener(new MessageNotifyChangedListener(this));

        saveContactButton.setOnSlipChangedListener(new SaveContactChangedListener(this));
        showNicknameButton.setOnSlipChangedListener(new ShowNicknameChangedListener(this));

        roomNameView = (TextView) findViewById(R.id.roomname);
        nicknameView = (TextView) findViewById(R.id.mynickname);
        roomLimitView = (TextView) findViewById(R.id.roomlimit);

        roomNameLayout = (RelativeLayout) findViewById(R.id.updateroomname);

        qrCodeLayout = (RelativeLayout) findViewById(R.id.makeqrcode);

        nicknameLayout = (RelativeLayout) findViewById(R.id.setnicknameinroom);

        backgroundLayout = (RelativeLayout) findViewById(R.id.setroombg);

        findContactLayout = (RelativeLayout) findViewById(R.id.findcontect);

        roomLimitLayout = (RelativeLayout) findViewById(R.id.setroomlimit);

        findContactLayout.setOnClickListener(findContactClickListener);

        roomLimitLayout.setOnClickListener(new RoomLimitClickListener(this));

        nicknameLayout.setOnClickListener(new RoomNicknameClickListener(this));

        backgroundLayout.setOnClickListener(new RoomBackgroundClickListener(this));

        qrCodeImage = (ImageView) findViewById(R.id.qrcode);

        qrCodeLayout.setOnClickListener(new RoomQrCodeClickListener(this));

        clearHistoryLayout = (RelativeLayout) findViewById(R.id.cleanhistory);

        clearHistoryLayout.setOnClickListener(new ClearHistoryClickListener(this));

        exitButton = (Button) findViewById(R.id.chatexit);

        exitButton.setOnClickListener(new ExitRoomClickListener(this));
        roomNameLayout.setOnClickListener(new RoomNameClickListener(this));

    }

    private View.OnClickListener backClickListener = new MeetingSetBackClickListener(this);

    private View.OnClickListener findContactClickListener = new FindContactClickListener(this);

    // 更新自己在群里的昵称并刷新成员列表
    void updateMyNickname(String nickname) {
        nicknameView.setText(nickname);
        for (int i = 0; i < memberItems.size(); i++) {
            RoomMember member = (RoomMember) memberItems.get(i);
            if (member.username.equalsIgnoreCase(myUsername)) {
                member.nickname = nickname;
                memberItems.set(i, member);
            }
        }
        memberAdapter.notifyDataSetChanged();
    }
	
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Result code 0 is the platform's cancelled result, so a cancelled edit changes nothing;
        // every other code is handled.
        if (resultCode != 0) {
            try {
                switch (requestCode) {
                    case 10:
                    	showProgress(getResources().getString(R.string.modifing));
                        final String roomNameString = data.getExtras().getString("roomname");
                        // Only status 0 sends the name; any other status shows the I/O error
                        // notice.
                        if (ConnectionHelper.getInstance(MeetingSetActivity.this.activityContext).status == 0) {
                            if (multiUserChat != null) {

                                try {
                                    // Runs on the UI thread; the stored subject is only updated
                                    // when the server call returned without an exception.
                                    multiUserChat.changeSubject(roomNameString);
                                    roomService.updateRoomField("subject", roomNameString, roomId);
                                } catch (XMPPException e) {
                                    ToastUtil.showToast("server没反应");
                                } catch (IllegalStateException e) {
                                    ToastUtil.showToast("连接失败");
                                }
                            } else {
                                ToastUtil.showToast(getResources().getString(R.string.updateRoomName));
                            }
                        } else {
                            ToastUtil.showToast(getResources().getString(R.string.io_exception));
                        }
                        // Closes the wait dialog whichever branch of case 10 ran.
                        dialogService.dismissDialog();
                        break;
                    case 11:
                        final String nickname = data.getExtras().getString("mynickname");
                        showProgress(getResources().getString(R.string.modifing));
                        // The thread reports NICKNAME_DONE or FAILED to handler, which closes the
                        // dialog opened just above.
                        Thread thread = new ChangeNicknameThread(this, nickname);
                        thread.start();
                        break;
                }
            } catch (Exception e) {
                // A null result intent or missing extras ends up here and is only printed.
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
    @Override
    protected void onResume() {
        // Rereads on each resume so changes made in screens opened from here show on return.
        roomInfo = roomService.getRoomInfo(roomId);
        members = roomService.getMembers(roomId);
        if (roomInfo != null) {
            nicknameView.setText(roomInfo.getNickname());
            for (int i=0;i<memberItems.size();i++){
            	String  username=((RoomMember) memberItems.get(i)).username;
            	String nickname=((RoomMember) memberItems.get(i)).nickname;
            	// The user's own grid entry takes the nickname stored for the room.
            	if(username.equalsIgnoreCase(myUsername)){
           		 ((RoomMember) memberItems.get(i)).nickname=roomInfo.getNickname();
            	}
            }
            memberAdapter.notifyDataSetChanged();
            roomNameView.setText(roomInfo.getRoomName());
            // Shows the stored member count followed by 人.
            roomLimitView.setText( roomInfo.getMemberCount()+"人");
            // Each stored setting is 1 for on; any other value shows its switch off.
            if (roomInfo.getSendToTop() == 1) {
            	sendToTopButton.setCheck(true);
            } else {
            	sendToTopButton.setCheck(false);
            }

            if (roomInfo.getMessageNotify() == 1) {
            	messageNotifyButton.setCheck(true);
            } else {
            	messageNotifyButton.setCheck(false);
            }

            if (roomInfo.getSaveToContact() == 1) {
            	saveContactButton.setCheck(true);
            } else {
            	saveContactButton.setCheck(false);
            }

            if (roomInfo.getShowNickname() == 1) {
            	showNicknameButton.setCheck(true);
            } else {
            	showNicknameButton.setCheck(false);
            }
        }
        if ("normal".equals(source)) {
            joinRoomButton.setVisibility(View.GONE);
            headImageLayout.setVisibility(View.VISIBLE);
        } else {
            joinRoomButton.setVisibility(View.VISIBLE);
            headImageLayout.setVisibility(View.GONE);
        }
        //用于状态改变的广播接收器
        participantReceiver=new ParticipantStatusReceiver(this, (byte) 0); //创建接收器
		IntentFilter filter=new IntentFilter();
		filter.addAction("multiuserchat.participant.status.change");
		AppContext.getInstance().registerReceiver(participantReceiver, filter);
		super.onResume();
    }

    // 重新读取群成员并刷新成员列表
    void refreshMembers() {
        // Builds fresh lists rather than editing memberItems. The add entry is appended whatever
        // the source, and the delete entry only for role 1.
        List list = roomService.getMembers(roomId);
        List newItems = new ArrayList();
        ArrayList newJids = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            newItems.add((RoomMember) list.get(i));
            newJids.add(((RoomMember) list.get(i)).username + "@"
                    + getLoginConfig().domain);
        }
        RoomMember roomMember = new RoomMember();
        roomMember.username = "adduser";
        roomMember.nickname = getResources().getString(R.string.addnew);
        newItems.add(roomMember);
        RoomMember roomMember1 = new RoomMember();
        roomMember1.username = "deleteuser";
        roomMember1.nickname = getResources().getString(R.string.chat_delete);
        if (roomInfo != null && roomInfo.getRole() == 1) {
            newItems.add(roomMember1);
        }
        // Both lists reach the adapter together, so the jid list matches the members shown.
        memberAdapter.setData(newItems, newJids);
        memberAdapter.notifyDataSetChanged();
    }

    protected final void readIntentExtras() {
        // The starting intent must carry extras; roomid and from are read from them.
        Bundle extras = getIntent().getExtras();
        roomId = extras.getString("roomid");
        source = extras.getString("from");
    
        // rooms is keyed by room id and holds the live chat objects.
        if (IMMultiUserChatService.rooms.containsKey(roomId)) {
            multiUserChat = (MultiUserChat) IMMultiUserChatService.rooms.get(roomId);
        } else {
            multiUserChat = null;
        }

        roomService = RoomDao.getInstance(this.activityContext);
        myUsername = getLoginConfig().username;
        
    }

    @Override
    public void onBackPressed() {
        // MemberAdapter.mode is static, so it is reset here, or the next opening of a member grid
        // would start in delete mode.
        MemberAdapter.mode = "normal";
        // Removes the chatset entry put in the map by onCreate.
        activityMap.remove("chatset");
        finish();
    }

    @Override
    protected void onDestroy() {
        MemberAdapter.mode = "normal";
        releaseViews(findViewById(R.id.main_layout));
        System.gc();
        super.onDestroy();
    }

	@Override
	protected void onPause() {
		 if (participantReceiver != null) {
				AppContext.getInstance().unregisterReceiver(participantReceiver);
			}
		super.onPause();
	}

	//进度弹窗
	private void showProgress(final String tips) {
        ProgressDialog2 pd = new ProgressDialog2(activityContext);
        pd.setCenterProgressDialog(tips);

        // ModifyDialogListener lets the back key close this dialog.
        dialogService.showDialogWithListener(pd, new ModifyDialogListener(this));

    }

	//消息处理
	Handler handler = new MeetingSetHandler(this);

	/** handler codes: the new nickname in the room is set (obj), a step failed, the room was left. */
	static final int NICKNAME_DONE = 1, FAILED = -1, EXITED = 2;

	/** The answers of the background steps (see the codes above). */
	static class MeetingSetHandler extends Handler {
		final MeetingSetActivity activity;

		MeetingSetHandler(MeetingSetActivity activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Dismissed first for every code, so any finished background step ends the wait.
			activity.dialogService.dismissDialog();
			if (msg.what == NICKNAME_DONE) {
				activity.updateMyNickname((String) msg.obj);
			} else if (msg.what == EXITED) {
				// Leaving the room also closes the room's open chat screen, if any, then this
				// screen.
				if (ChatActivity.getInstance() != null) {
					ChatActivity.getInstance().finish();
				}
				activityMap.remove("chatset");
				activity.finish();
			} else {
				// FAILED and any other code end here.
				ToastUtil.showToast(activity.getResources().getString(R.string.modify_fail));
			}
		}
	}

	/** Changes the user's nickname in the room on the chat server, then stores it. */
	static class ChangeNicknameThread extends Thread {
		final MeetingSetActivity activity;
		final String nickname;

		ChangeNicknameThread(MeetingSetActivity activity, String nickname) {
			this.activity = activity;
			this.nickname = nickname;
		}

		@Override
		public void run() {
			try {
				// Runs off the UI thread; a null connection or a room missing from storage throws
				// here and is reported as FAILED.
				activity.multiUserChat.changeNickname(nickname);
				// The stored room is only updated after the server accepted the new nickname.
				ChatRoomInfo info = roomService.getRoomInfo(activity.roomId);
				info.setNickname(nickname);
				roomService.saveRoom(info);
				// The nickname rides in msg.obj to updateMyNickname.
				activity.handler.obtainMessage(NICKNAME_DONE, nickname).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				activity.handler.sendEmptyMessage(FAILED);
			}
		}
	}

	/** Someone joined or left the room: the member grid is read again. */
	static class ParticipantStatusReceiver extends BroadcastReceiver {
		final MeetingSetActivity activity;

		ParticipantStatusReceiver(MeetingSetActivity activity, byte unused) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			activity.refreshMembers();
		}
	}

	/** The back key closes the wait dialog. */
	static class ModifyDialogListener implements DialogInterface.OnKeyListener {
		final MeetingSetActivity activity;

		ModifyDialogListener(MeetingSetActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Consumes the back key so only the dialog closes, not the activity; other keys pass
			// on.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				activity.dialogService.dismissDialog();
				return true;
			}
			return false;
		}
	}

	/** A tap beside the member heads ends the delete mode. */
	static class MemberGridTouchListener implements View.OnTouchListener {
		final MeetingSetActivity activity;

		MemberGridTouchListener(MeetingSetActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Acts only on finger up, only while delete mode is on, and only when the point hits
			// no cell.
			if (event.getAction() == MotionEvent.ACTION_UP && !"normal".equals(MemberAdapter.mode)
					&& ((AbsListView) v).pointToPosition((int) event.getX(), (int) event.getY()) == AdapterView.INVALID_POSITION) {
				MemberAdapter.mode = "normal";
				activity.memberAdapter.notifyDataSetChanged();
			}
			// False lets the grid go on handling the touch, so taps on cells still work.
			return false;
		}
	}

	/** The four switches store their state in the room's settings. */
	static class RoomSwitchListener implements OnSlipChangedListener {
		final MeetingSetActivity activity;
		/**
		 * 0 is send to top, 1 message notify, 2 save to contact; any other value sets show
		 * nickname.
		 */
		final int setting;

		RoomSwitchListener(MeetingSetActivity activity, int setting) {
			this.activity = activity;
			this.setting = setting;
		}

		@Override
		public void onSlipChanged(View view, boolean checked) {
			// Reads the stored room fresh, so the change is applied to its latest state, not to
			// the copy read in onResume.
			ChatRoomInfo info = roomService.getRoomInfo(activity.roomId);
			// Example: turning the notify switch on stores 1 through setMessageNotify.
			int value = checked ? 1 : 0;
			if (setting == 0) {
				info.setSendToTop(value);
			} else if (setting == 1) {
				info.setMessageNotify(value);
			} else if (setting == 2) {
				info.setSaveToContact(value);
			} else {
				info.setShowNickname(value);
			}
			roomService.saveRoom(info);
			// Keeps the activity's copy in step, so rows that read roomInfo, such as name and QR
			// code, see the saved state.
			activity.roomInfo = info;
		}
	}

	static class SendToTopChangedListener extends RoomSwitchListener {
		SendToTopChangedListener(MeetingSetActivity activity) { super(activity, 0); }
	}

	static class MessageNotifyChangedListener extends RoomSwitchListener {
		MessageNotifyChangedListener(MeetingSetActivity activity) { super(activity, 1); }
	}

	static class SaveContactChangedListener extends RoomSwitchListener {
		SaveContactChangedListener(MeetingSetActivity activity) { super(activity, 2); }
	}

	static class ShowNicknameChangedListener extends RoomSwitchListener {
		ShowNicknameChangedListener(MeetingSetActivity activity) { super(activity, 3); }
	}

	/** The rows and buttons: each opens its screen with the room, or acts on the room. */
	static class RoomClickListener implements View.OnClickListener {
		/**
		 * The row code picks the branch in onClick; each subclass below fixes one code.
		 */
		static final int BACK = 0, FIND = 1, JOIN = 2, LIMIT = 3, NICKNAME = 4, NAME = 5, BACKGROUND = 6, QRCODE = 7, CLEAR = 8, EXIT = 9;
		final MeetingSetActivity activity;
		final int row;

		RoomClickListener(MeetingSetActivity activity, int row) {
			this.activity = activity;
			this.row = row;
		}

		@Override
		public void onClick(View v) {
			final MeetingSetActivity a = activity;
			if (row == BACK) {
				a.onBackPressed();
			} else if (row == FIND) {
				a.startActivity(new Intent(a, SearchMessageActivity.class).putExtra("chatJID", a.roomId));
			} else if (row == JOIN) {
				// Join opens the room's chat, removes this screen from the map, clears the static
				// instance and finishes.
				a.startActivity(new Intent(a, ChatActivity.class).putExtra("to", a.roomId));
				activityMap.remove("chatset");
				instance = null;
				a.finish();
			} else if (row == LIMIT) {
				a.startActivity(new Intent(a, RoomLimitActivity.class).putExtra("roomid", a.roomId));
			} else if (row == NICKNAME) {
				// Request 11 returns the new nickname as mynickname; the old value sent is the
				// text shown now.
				a.startActivityForResult(new Intent(a, SettingActivity.class).putExtra("type", "3").putExtra("oldcontect", a.nicknameView.getText().toString()), 11);
			} else if (row == NAME) {
				// Request 10 returns the new name as roomname; this reads roomInfo, so the room
				// must be stored.
				a.startActivityForResult(new Intent(a, SettingActivity.class).putExtra("type", "2").putExtra("oldcontect", a.roomInfo.getRoomName()), 10);
			} else if (row == BACKGROUND) {
				a.startActivity(new Intent(a, ChatBackGroundActivity.class).putExtra("chatid", a.roomId).putExtra("type", 1));
			} else if (row == QRCODE) {
				a.startActivity(new Intent(a, GroupQRCodeActivity.class).putExtra("roomid", a.roomId).putExtra("subject", a.roomInfo.getSubject()));
			} else if (row == CLEAR) {
				// Clears the stored messages only; the room and its members stay.
				MessageDao.getInstance(a).clearHistory(a.roomId);
				ToastUtil.showToast(a.getResources().getString(R.string.chathis_deleted));
			} else if (row == EXIT) {
				a.showProgress(a.getResources().getString(R.string.processing));
				// Leaving runs off the UI thread; a failing leave() is printed and passed over, so
				// the local room data is removed anyway.
				new Thread() {
					@Override
					public void run() {
						try {
							if (a.multiUserChat != null) {
								a.multiUserChat.leave();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The live connection entry goes first, then the stored room, its
						// occupants and its messages, and only then is EXITED sent.
						IMMultiUserChatService.rooms.remove(a.roomId);
						ConferenceDao.getInstance(a).deleteConf(a.roomId);
						ConferenceDao.getInstance(a).deleteOccupants(a.roomId);
						MessageDao.getInstance(a).deleteMessages(a.roomId);
						a.handler.sendEmptyMessage(EXITED);
					}
				}.start();
			}
		}
	}

	static class MeetingSetBackClickListener extends RoomClickListener {
		MeetingSetBackClickListener(MeetingSetActivity activity) { super(activity, BACK); }
	}

	static class FindContactClickListener extends RoomClickListener {
		FindContactClickListener(MeetingSetActivity activity) { super(activity, FIND); }
	}

	static class JoinRoomClickListener extends RoomClickListener {
		JoinRoomClickListener(MeetingSetActivity activity) { super(activity, JOIN); }
	}

	static class RoomLimitClickListener extends RoomClickListener {
		RoomLimitClickListener(MeetingSetActivity activity) { super(activity, LIMIT); }
	}

	static class RoomNicknameClickListener extends RoomClickListener {
		RoomNicknameClickListener(MeetingSetActivity activity) { super(activity, NICKNAME); }
	}

	static class RoomNameClickListener extends RoomClickListener {
		RoomNameClickListener(MeetingSetActivity activity) { super(activity, NAME); }
	}

	static class RoomBackgroundClickListener extends RoomClickListener {
		RoomBackgroundClickListener(MeetingSetActivity activity) { super(activity, BACKGROUND); }
	}

	static class RoomQrCodeClickListener extends RoomClickListener {
		RoomQrCodeClickListener(MeetingSetActivity activity) { super(activity, QRCODE); }
	}

	static class ClearHistoryClickListener extends RoomClickListener {
		ClearHistoryClickListener(MeetingSetActivity activity) { super(activity, CLEAR); }
	}

	static class ExitRoomClickListener extends RoomClickListener {
		ExitRoomClickListener(MeetingSetActivity activity) { super(activity, EXIT); }
	}
}
