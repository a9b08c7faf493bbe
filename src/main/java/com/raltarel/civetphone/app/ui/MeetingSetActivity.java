package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.content.IntentFilter;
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

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class MeetingSetActivity extends BaseActivity {

    static String myUsername;
    ChatRoomInfo roomInfo;
    static RoomDao roomService;
    DialogHelper dialogService;
    String roomId = "";
    private String source = "normal";
    List members;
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
        this.readIntentExtras();
        roomInfo = roomService.getRoom(roomId);
        members = roomService.getMembers(roomId);
        
        for (int i = 0; i < members.size(); i++) {
        	memberItems.add((RoomMember) members.get(i));
        	memberJids.add(((RoomMember) members.get(i)).username + "@"
                    + getLoginConfig().domain); 
        }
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

        memberAdapter = new MemberAdapter(this, memberItems, memberJids,roomInfo.getRole(), roomId, getLoginConfig());

        memberGrid.setAdapter(memberAdapter);
        memberGrid.setOnTouchListener(new MemberGridTouchListener(this));
        
        headImageLayout = (LinearLayout) findViewById(R.id.head_image_down);
        joinRoomButton = (Button) findViewById(R.id.join_room_button);
        sendToTopButton = (SlipButton) findViewById(R.id.sendchattotop);
        messageNotifyButton = (SlipButton) findViewById(R.id.getmessage);
        saveContactButton = (SlipButton) findViewById(R.id.savetocontact);
        showNicknameButton = (SlipButton) findViewById(R.id.showfriendnickname);

        joinRoomButton.setOnClickListener(new JoinRoomClickListener(this));

        sendToTopButton.setOnChangedListener(new SendToTopChangedListener(this));

        messageNotifyButton.setOnChangedListener(new MessageNotifyChangedListener(this));

        saveContactButton.setOnChangedListener(new SaveContactChangedListener(this));
        showNicknameButton.setOnChangedListener(new ShowNicknameChangedListener(this));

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
        if (resultCode != 0) {
            try {
                switch (requestCode) {
                    case 10:
                    	showProgress(getResources().getString(R.string.modifing));
                        final String roomNameString = data.getExtras().getString("roomname");
                        if (ConnectionHelper.getInstance(MeetingSetActivity.this.activityContext).status == 0) {
                            if (multiUserChat != null) {

                                try {
                                    multiUserChat.changeSubject(roomNameString);
                                    roomService.updateField("subject", roomNameString, roomId);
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
                        dialogService.dismissDialog();
                        break;
                    case 11:
                        final String nickname = data.getExtras().getString("mynickname");
                        showProgress(getResources().getString(R.string.modifing));
                        Thread thread = new ChangeNicknameThread(this, nickname);
                        thread.start();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
    @Override
    protected void onResume() {
        roomInfo = roomService.getRoom(roomId);
        members = roomService.getMembers(roomId);
        nicknameView.setText(roomInfo.getNickname());
        for (int i=0;i<memberItems.size();i++){
        	String  username=((RoomMember) memberItems.get(i)).username;
        	String nickname=((RoomMember) memberItems.get(i)).nickname;
        	if(username.equalsIgnoreCase(myUsername)){
       		 ((RoomMember) memberItems.get(i)).nickname=nickname;
        	}
        }
        memberAdapter.notifyDataSetChanged();
        roomNameView.setText(roomInfo.getRoomName());
        roomLimitView.setText( roomInfo.getMemberCount()+"人");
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
		AppContext.a().registerReceiver(participantReceiver, filter);
		super.onResume();
    }

    // 重新读取群成员并刷新成员列表
    void refreshMembers() {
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
        if (roomInfo.getRole() == 1) {
            newItems.add(roomMember1);
        }
        memberAdapter.setData(newItems, newJids);
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    protected final void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        roomId = extras.getString("roomid");
        source = extras.getString("from");
    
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
        MemberAdapter.mode = "normal";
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
				AppContext.a().unregisterReceiver(participantReceiver);
			}
		super.onPause();
	}

	//进度弹窗
	private void showProgress(final String tips) {
        ProgressDialog2 pd = new ProgressDialog2(activityContext);
        pd.setCenterProgressDialog(tips);

        dialogService.showDialogWithListener(pd, new ModifyDialogListener(this));

    }

	//消息处理
	Handler handler = new MeetingSetHandler(this);
}
