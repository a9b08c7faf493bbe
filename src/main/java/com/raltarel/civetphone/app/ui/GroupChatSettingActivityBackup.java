/*
 * Shows and edits one group chat's settings: a member grid with add and delete tiles, the room
 * name, the user's own nickname, the announcement, the member limit and four switches, plus rows
 * that open other screens. Room data is loaded with MemberLoadTask in onCreate and loaded again
 * after room-changing actions or after local broadcasts for the same room id. Room actions go as
 * MultiBean objects to the bound OpenService through IMConnection on background threads, and their
 * outcome returns to the main thread as uiHandler message codes. Announcement and notification
 * changes go through PairApi instead. The switch update threads in the sibling files write back
 * through this activity's public fields, and switchReady keeps setChecked calls made by code from
 * being treated as user changes.
 */
package com.raltarel.civetphone.app.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.legacy.widget.Space;

import app.adapter2.GroupSettingAdapter2;
import api.bridge.PairApi;
import api.bridge.VCardApi;
import app.dialog.DialogHelper;
import app.api.DefaultResultListener;
import app.model2.ConferenceInfo2;
import app.model2.SortableItem;
import app.store.ConferenceDao;
import app.store.MessageDao;
import app.store.NoticeManager;
import app.store.NotificationHelper;
import app.util.SelranoUtil;
import util.DateUtil;
import app.util.ImageUtils;
import util.StringUtil;
import app.util.SystemUtil;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.MultiBean;
import com.raltarel.civetphone.app.service.openfire.MultiBean.GroupAction;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.view.widget.EmojiTextView;
import app.util.ToastUtil;

import gnu.inet.encoding.Stringprep;

import logging.Logger;

import task.MemberLoadTask;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import app.xmpp.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import trace.ClickTracer;

/**
 * Serves as the click listener for the settings rows and the check listener for the four switches;
 * both dispatch on the view id.
 */
public class GroupChatSettingActivityBackup extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Static reference to the live screen: set in onCreate and cleared in onDestroy, so it is null
     * when no screen exists.
     */
    public static Activity instance;
    public GroupSettingAdapter2 memberAdapter;
    public Switch sendToTopSwitch;
    public Switch messageSwitch;
    public Switch saveToContactSwitch;
    public Switch showNicknameSwitch;
    public TextView roomNameView;
    public TextView myNicknameView;
    public EmojiTextView announceText;
    public TextView announceNotSetText;
    public TextView memberCountView;
    public Button exitButton;
    public RelativeLayout updateRoomNameLayout;
    public RelativeLayout makeQrCodeLayout;
    public RelativeLayout setNicknameLayout;
    public RelativeLayout setRoomBgLayout;
    public RelativeLayout setRoomLimitLayout;
    public RelativeLayout setChatImageLayout;
    public RelativeLayout reportGroupLayout;
    public RelativeLayout announcementItem;
    public RelativeLayout announcementLayout;
    public RelativeLayout findContactLayout;
    public RelativeLayout cleanHistoryLayout;
    public RelativeLayout cleanLeaveJobLayout;
    public RelativeLayout changeOwnerLayout;
    public ListView listView;
    public ConferenceDao dataManager;
    /**
     * Members from the latest MemberLoadTask result. It stays null until the first load finishes
     * and is read by kickLeaveJobMembers.
     */
    public List<SortableItem> members;
    public String roomId = "";
    /**
     * Current room record, replaced by each load or refresh. After a successful change the update
     * threads also set the notification, nickname-display and top flags on it.
     */
    public ConferenceInfo2 roomInfo;
    public DialogHelper dialogHelper;
    public String loginJid;
    /**
     * Flips on every user change of the save-to-contacts switch, so an even number of changes
     * leaves it false and finishWithSave then sends nothing. Example: switching on and then off
     * gives true and then false, so nothing is uploaded.
     */
    public boolean contactSaveToggled = false;
    /**
     * Sent as the "from" extra when the report screen is opened.
     */
    public int fromType = 2;
    /**
     * False until the first load has set the switches. The fail runnables also clear it briefly
     * while they revert a switch.
     */
    public boolean switchReady = false;
    public BroadcastReceiver receiver = null;
    /**
     * Binder proxy to OpenService, held only between onServiceConnected and onServiceDisconnected.
     * sendMultiBean and SwitchUpdateThread treat null as a failed call.
     */
    public IMConnection mConnection = null;
    /**
     * True once bindService has succeeded, so unbindOpenService unbinds only a binding that really
     * exists.
     */
    private boolean serviceBound;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mConnection = IMConnection.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mConnection = null;
        }
    };

    public static Activity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupchat_setting_backup);
        this.initTopBar(getResources().getString(R.string.chat_set));
        instance = this;
        dialogHelper = new DialogHelper(this);
        parserIntent();
        bindOpenService();
        findViews();
        new MemberLoadTask(context, loginJid, new MemberLoadTask.MemberLoadListener() {
            @Override
            public void onLoadStart() {
                showProgressDialog("");
            }

            @Override
            public void onLoadFinished(ConferenceInfo2 info, List<SortableItem> list) {
                roomInfo = info;
                // Admins see both the change-owner row and the leave-job cleanup row. A non-admin
                // sees change-owner only when the current admin, expanded to a full JID with the
                // server domain, is reported inactive.
                if (roomInfo.getIsAdmin() == 1) {
                    changeOwnerLayout.setVisibility(View.VISIBLE);
                    cleanLeaveJobLayout.setVisibility(View.VISIBLE);
                } else {
                    cleanLeaveJobLayout.setVisibility(View.GONE);
                    if (SelranoUtil.isInactiveUser(context, StringUtil.toFullJid(roomInfo.getAdmin(), SelranoUtil.getInstance(appContext).getDomain()))) {
                        changeOwnerLayout.setVisibility(View.VISIBLE);
                    } else {
                        changeOwnerLayout.setVisibility(View.GONE);
                    }
                }

                members = list;
                memberAdapter.setMembers(list);
                myNicknameView.setText(StringUtils.unescapeFromXMLForNickName(StringUtil.formatForUser(getLoginConfig().getUserName(), roomInfo.getNickName())));
                roomNameView.setText(roomInfo.getSubject());

                // The announcement is stored as JSON with the keys username, time and content. An
                // empty stored string or empty content shows the not-set text. A malformed value
                // is only logged and leaves these views unchanged.
                try {
                    String announceDescription = "";
                    if (!roomInfo.getAnnounceDescription().equals("")) {
                        JSONObject announceObject = new JSONObject(roomInfo.getAnnounceDescription());
                        announceDescription = announceObject.getString("content");
                        Logger.log(Log.DEBUG, "hm0805     GroupChatSettingActivityBackup   loading  p161   announceDescription==" + announceDescription);
                    }
                    if (announceDescription.equals("")) {
                        announceText.setVisibility(View.GONE);
                        announceNotSetText.setText(context.getResources().getString(R.string.not_set));
                    } else {
                        announceText.setVisibility(View.VISIBLE);
                        announceText.setTextString(StringUtils.unescapeFromXMLForNickName(StringUtil.formatForUser(getLoginConfig().getUserName(),
                                announceDescription)));
                        announceNotSetText.setText("");
                    }
                } catch (JSONException e) {
                    Logger.log(Log.DEBUG, "hm0805     GroupChatSettingActivityBackup   loading     JSONException==>" + e.toString());
                }

                // Shows the room limit followed by the person label; for example, a limit of 200
                // gives "200" plus that string.
                memberCountView.setText(roomInfo.getRoomLimit() + context.getResources().getString(R.string.person));
                // These setChecked calls fire onCheckedChanged, but switchReady is still false at
                // this point, so nothing is written or sent. It is set to true only after all four
                // calls.
                sendToTopSwitch.setChecked(roomInfo.getIsTop() == 1);
                saveToContactSwitch.setChecked(roomInfo.getSaveToContacts() == 1);
                messageSwitch.setChecked(roomInfo.getIsNotification() == 1);
                showNicknameSwitch.setChecked(roomInfo.getShowNickname() == 1);

                dismissProgressDialog();
                switchReady = true;
            }
        }).execute(roomId);
    }

    @Override
    public void parserIntent() {
        // roomId comes from the "roomid" extra, and loginJid is the login name in lowercase, which
        // is passed to the member loader.
        roomId = getIntent().getExtras().getString("roomid");
        dataManager = ConferenceDao.getInstance(context);
        loginJid = this.getLoginConfig().getUserName().toLowerCase();
    }

    public void findViews() {
        listView = (ListView) this.findViewById(R.id.listiew);
        // A spacer header with the dip_10 height and the settings footer are added before
        // setAdapter, which older platform versions require for header and footer views.
        View bottomView = LayoutInflater.from(context).inflate(R.layout.groupchat_setting_foot, listView, false);
        View padding = new Space(context);
        padding.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelOffset(R.dimen.dip_10)));
        listView.addHeaderView(padding);
        listView.addFooterView(bottomView);
        // Tapping any list row leaves member delete mode.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ClickTracer.onItemClickStart(arg1, arg2);
                try {
                    memberAdapter.setDeleteMode(false);
                    memberAdapter.notifyDataSetChanged();
                } finally {
                    ClickTracer.onItemClickEnd();
                }
            }

        });
        // Created while members is still null; the list is filled later by setMembers in the load
        // callbacks.
        memberAdapter = new GroupSettingAdapter2(members, roomId, this);
        memberAdapter.setOnMemberClickListener(memberClickListener);
        listView.setAdapter(memberAdapter);
        sendToTopSwitch = (Switch) this.findViewById(R.id.sendchattotop);
        messageSwitch = (Switch) this.findViewById(R.id.getmessage);
        saveToContactSwitch = (Switch) this.findViewById(R.id.savetocontact);
        showNicknameSwitch = (Switch) this.findViewById(R.id.showfriendnickname);
        sendToTopSwitch.setOnCheckedChangeListener(this);
        messageSwitch.setOnCheckedChangeListener(this);
        saveToContactSwitch.setOnCheckedChangeListener(this);
        showNicknameSwitch.setOnCheckedChangeListener(this);
        exitButton = (Button) this.findViewById(R.id.chatexit);
        backButton = (ImageButton) this.findViewById(R.id.title_back);
        roomNameView = (TextView) this.findViewById(R.id.roomname);
        myNicknameView = (TextView) this.findViewById(R.id.mynickname);
        announceText = (EmojiTextView) this.findViewById(R.id.announce_text);
        announceText.setShowType(2);
        announceText.setVisibility(View.GONE);
        announceNotSetText = (TextView) this.findViewById(R.id.announce_notset_text);
        memberCountView = (TextView) this.findViewById(R.id.roomlimit);
        updateRoomNameLayout = (RelativeLayout) this.findViewById(R.id.updateroomname);
        makeQrCodeLayout = (RelativeLayout) this.findViewById(R.id.makeqrcode);
        announcementLayout = (RelativeLayout) this.findViewById(R.id.set_announcement_layout);
        announcementItem = (RelativeLayout) this.findViewById(R.id.set_announcement);
        setNicknameLayout = (RelativeLayout) this.findViewById(R.id.setnicknameinroom);
        setRoomBgLayout = (RelativeLayout) this.findViewById(R.id.setroombg);
        findContactLayout = (RelativeLayout) this.findViewById(R.id.findcontect);
        setRoomLimitLayout = (RelativeLayout) this.findViewById(R.id.setroomlimit);
        cleanHistoryLayout = (RelativeLayout) this.findViewById(R.id.cleanhistory);
        cleanLeaveJobLayout = (RelativeLayout) this.findViewById(R.id.clean_leavejob_members);
        changeOwnerLayout = (RelativeLayout) this.findViewById(R.id.change_muc_owner);
        setChatImageLayout = (RelativeLayout) this.findViewById(R.id.set_chat_image);
        reportGroupLayout = (RelativeLayout) this.findViewById(R.id.reportgroup);
        reportGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    Intent it = new Intent(GroupChatSettingActivityBackup.this, ChooseReasonActivity.class);
                    it.putExtra("from", fromType);
                    it.putExtra("roomid", roomId);
                    startActivity(it);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        exitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        updateRoomNameLayout.setOnClickListener(this);
        announcementItem.setOnClickListener(this);
        announcementLayout.setOnClickListener(this);
        makeQrCodeLayout.setOnClickListener(this);
        setNicknameLayout.setOnClickListener(this);
        setRoomBgLayout.setOnClickListener(this);
        findContactLayout.setOnClickListener(this);
        setRoomLimitLayout.setOnClickListener(this);
        cleanHistoryLayout.setOnClickListener(this);
        setChatImageLayout.setOnClickListener(this);
        cleanLeaveJobLayout.setOnClickListener(this);
        changeOwnerLayout.setOnClickListener(this);
    }

    /**
     * 开关状态选择事件
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every switch checks switchReady, so the initial load does not write or send anything.
        switch (buttonView.getId()) {
            case R.id.sendchattotop:
                if (!switchReady)
                    break;
                // The top state is written only to the local conference table, together with the
                // current formatted date; no server call is made.
                String saveTime = DateUtil.formatDate(new Date());
                if (isChecked) {
                    dataManager.updateTopState(saveTime, 1, roomId);
                } else {
                    dataManager.updateTopState(saveTime, 0, roomId);
                }
                break;
            case R.id.savetocontact:
                if (!switchReady)
                    break;
                // Save-to-contacts is stored locally at once. The server is updated only once, in
                // finishWithSave, and only when contactSaveToggled is true.
                if (isChecked) {
                    dataManager.updateIntColumn("save_to_contacts", 1, roomId);
                    contactSaveToggled = !contactSaveToggled;
                } else {
                    dataManager.updateIntColumn("save_to_contacts", 0, roomId);
                    contactSaveToggled = !contactSaveToggled;
                }
                break;
            // Notification changes go through NotificationUpdateThread over PairApi, and nickname
            // display goes through SwitchUpdateThread over the service binding. Both revert the
            // switch if the call fails.
            case R.id.getmessage:
                if (switchReady) {
                    updateNotification(isChecked ? 1 : 0, buttonView);
                }
                break;
            case R.id.showfriendnickname:
                if (switchReady)
                    updateSwitch(GroupAction.showNick, isChecked ? 1 : 0, buttonView);
                break;
        }
    }

    /**
     * 列表点击事件
     */
    public View.OnClickListener memberClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            ClickTracer.onClickStart(view);
            try {
                // The adapter tags each cell with its SortableItem. The jids "adduser" and
                // "deleteuser" mark the add and delete tiles, not real members.
                SortableItem member = (SortableItem) view.getTag();
                if (member != null) {
                    if ("adduser".equals(member.getJid())) {
                        // Opens contact selection with the current member JIDs and the room limit,
                        // then closes this screen.
                        Bundle bundle = new Bundle();
                        bundle.putInt("mode", 0);
                        bundle.putStringArrayList("members", memberAdapter.getMemberJids());
                        bundle.putInt("limit", roomInfo.getRoomLimit());
                        bundle.putString("roomId", roomId);
                        Intent intent = new Intent(getApplication(), ContactsSelectActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        GroupChatSettingActivityBackup.this.finish();
                    } else if ("deleteuser".equals(member.getJid())) {
                        memberAdapter.setDeleteMode(true);
                        memberAdapter.notifyDataSetChanged();
                    } else {
                        // In delete mode, tapping a member sends a kick for that member, except
                        // for the current user. The result arrives through uiHandler, which
                        // reloads the room.
                        if (memberAdapter.isDeleteMode()) {
                            if (member.getIsSelf() != 1) {
                                MultiBean bean = new MultiBean(MultiBean.GroupAction.kickParticipant);
                                bean.setRoomJid(roomId);
                                bean.setNickName(member.getNickName());
                                bean.setUserJid(member.getJid());
                                sendMultiBean(bean);
                            } else {
                                ToastUtil.show(context.getResources().getString(R.string.cant_removeself));
                            }
                        } else {
                            // 点击头像，显示好友资料
                            Intent intent = new Intent();
                            intent.putExtra("type", 4);
                            intent.putExtra("friendJID", member.getJid());
                            intent.setClass(context,
                                    FriendInfoActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    @Override
    public void onClick(View view) {
        ClickTracer.onClickStart(view);
        try {
            Intent myIntent = new Intent();
            switch (view.getId()) {
                case R.id.chatexit:
                    showExitDialog();
                    break;
                case R.id.join_room_button:
                    myIntent.setClass(context, ChatActivity.class);
                    myIntent.putExtra("to", roomId);
                    startActivity(myIntent);
                    finish();
                    break;
                case R.id.title_back:
                    // The title-bar back button syncs the contact-save change before closing, in
                    // the same way as the hardware back key in onKeyDown.
                    finishWithSave();
                    finish();
                    break;
                case R.id.updateroomname:
                    myIntent.setClass(this, SettingActivity.class);
                    myIntent.putExtra("oldcontect", roomInfo.getSubject());
                    myIntent.putExtra("type", "2");
                    // Request codes 10 and 11 are matched in onActivityResult, which sends a
                    // subject change or a nickname change.
                    startActivityForResult(myIntent, 10);
                    break;
                case R.id.setnicknameinroom:
                    myIntent.setClass(this, SettingActivity.class);
                    myIntent.putExtra("type", "3");
                    myIntent.putExtra("oldcontect", myNicknameView.getText().toString());
                    startActivityForResult(myIntent, 11);
                    break;
                case R.id.findcontect:
                    myIntent.setClass(this, SearchMessageActivity.class);
                    myIntent.putExtra("chatJID", roomId);
                    startActivity(myIntent);
                    finish();
                    break;
                case R.id.set_announcement_layout:
                case R.id.set_announcement:
                    // When no announcement is stored, only an admin may open the editor and others
                    // get a warning. Once one exists, anyone can open it, with request code 13.
                    if (roomInfo.getAnnounceDescription().equals("")) {
                        if (roomInfo.getIsAdmin() == 1) {
                            myIntent.setClass(this, SettingAnnounceActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("confInfo", roomInfo);
                            bundle.putString("type", "6");
                            myIntent.putExtras(bundle);
                            startActivityForResult(myIntent, 13);
                        } else {
                            showAnnounceWarn();
                        }
                    } else {
                        myIntent.setClass(this, SettingAnnounceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("confInfo", roomInfo);
                        bundle.putString("type", "6");
                        myIntent.putExtras(bundle);
                        startActivityForResult(myIntent, 13);
                    }
                    break;
                case R.id.setroomlimit:
                    myIntent.putExtra("roomid", roomId);
                    myIntent.setClass(context, RoomLimitActivity.class);
                    startActivity(myIntent);
                    break;
                case R.id.setroombg:
                    Intent intent = new Intent();
                    intent.setClass(GroupChatSettingActivityBackup.this, ChatBackGroundActivity.class);
                    intent.putExtra("chatid", roomInfo.getId());
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    break;
                case R.id.cleanhistory:
                    showDeleteHistory();
                    break;
                case R.id.set_chat_image:
                    Intent mediaIntent = new Intent(context,
                            ChatMediaGridActivity.class);
                    mediaIntent.putExtra("roomId", roomId);
                    startActivity(mediaIntent);
                    break;
                case R.id.makeqrcode: // 生成群聊二维码
                    myIntent.setClass(GroupChatSettingActivityBackup.this, GroupQRCodeActivity.class);
                    myIntent.putExtra("roomid", roomInfo.getId());
                    myIntent.putExtra("subject", roomInfo.getSubject());
                    startActivity(myIntent);
                    break;
                case R.id.clean_leavejob_members:
                    showLeaveJobDialog();
                    break;
                case R.id.change_muc_owner:
                    openChangeOwner();
                    break;
                default:
                    break;
            }
        } finally {
            ClickTracer.onClickEnd();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than 0 (the value of RESULT_CANCELED) is handled. Each case sends
        // its change and catches exceptions, such as a missing extra, which leaves the room
        // unchanged.
        if (resultCode != 0) {
            MultiBean bean = null;
            switch (requestCode) {
                case 10:
                    try {
                        String newRoomName = data.getExtras().getString("roomname").trim();
                        bean = new MultiBean(GroupAction.changeSubject);
                        bean.setRoomJid(roomId);
                        bean.setSubject(newRoomName);
                        sendMultiBean(bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 11:
                    try {
                        String nickname = data.getExtras().getString("mynickname");
                        // The new nickname goes through the XMPP resourceprep profile, which
                        // throws on prohibited characters; that ends in the catch below.
                        String newMyNickName = StringUtils.unescapeFromXMLForNickName(Stringprep.resourceprep(nickname));
                        bean = new MultiBean(GroupAction.changNickName);
                        bean.setRoomJid(roomId);
                        bean.setNickName(newMyNickName);
                        sendMultiBean(bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 13:
                    try {
                        String newValue = StringUtils.unescapeFromXML(data.getExtras().getString("announcement"));
                        String adminJid = "";
                        String announceTime = "";
                        // The JSON uses the same username, time and content keys that the load
                        // code parses, and the time keeps only the first 19 characters of the
                        // formatted value. roomInfo is updated before the server call, so this
                        // screen's copy changes even if that call fails.
                        JSONObject object = new JSONObject();
                        if (roomInfo != null) {
                            adminJid = roomInfo.getAdmin();
                            announceTime = DateUtil.formatTime(Calendar.getInstance().getTimeInMillis()).substring(0, 19);
                            try {
                                object.put("username", adminJid);
                                object.put("time", announceTime);
                                object.put("content", newValue);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            roomInfo.setAnnounceDescription(object.toString());
                        }

                        // If roomInfo is null, the admin JID and the time are sent as empty
                        // strings.
                        sendAnnouncement(adminJid, announceTime, newValue);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2005: // Change Muc Owner
                    try {
                        // 2005 is the request code used by openChangeOwner; changeOwner ignores a
                        // null occupant_jid.
                        String occupantJid = data.getStringExtra("occupant_jid");
                        changeOwner(occupantJid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void openChangeOwner() {
        Intent it = new Intent(context, OccupantsActivity.class);
        it.putExtra("roomId", roomId);
        it.putExtra("changeOwner", true);
        // containself is true only for a non-admin while the admin is inactive, which is the same
        // condition that shows this row to non-admins after loading.
        if (roomInfo.getIsAdmin() != 1 && SelranoUtil.isInactiveUser(context, StringUtil.toFullJid(roomInfo.getAdmin(), SelranoUtil.getInstance(appContext).getDomain()))) {
            it.putExtra("containself", true);
        } else {
            it.putExtra("containself", false);
        }
        startActivityForResult(it, 2005);
    }

    public final void changeOwner(String newOwner) {
        if (newOwner != null) {
            MultiBean bean = new MultiBean(GroupAction.changeMucOwner);
            Logger.log(Log.DEBUG, "zeng352----changeMucOwner---roomId---" + roomId + "===admin====" + roomInfo.getAdmin());

            // The room JID carries the current admin as its resource part, and the chosen occupant
            // is expanded to a full JID with the server domain. The screen closes as soon as the
            // send is started, without waiting for the result.
            bean.setRoomJid(roomId + "/" + roomInfo.getAdmin());
            bean.setNewOwnerJid(StringUtil.toFullJid(newOwner, SelranoUtil.getInstance(appContext).getDomain()));
            sendMultiBean(bean);
            finish();
        }
    }

    public final void finishWithSave() {
        // Removes the "chatset" entry from BaseActivity's activity map on both back paths.
        BaseActivity.activityMap.remove("chatset");
        if (contactSaveToggled) {
            // Reads the stored flag back, sends "save" or "delete" to match it, and stores a
            // non-empty server reply as save_contact_time. This runs on a plain thread, so it
            // continues after the screen finishes.
            new Thread() {
                public void run() {
                    ConferenceInfo2 conf = dataManager.getConference(roomId);
                    VCardApi api = new VCardApi(context);
                    String result = api.updateContactSave(new DefaultResultListener(), loginJid, conf, conf.getSaveToContacts() == 1 ? "save" : "delete");
                    if (StringUtil.isNotEmpty(result)) {
                        dataManager.updateStringColumn(
                                "save_contact_time",
                                result, roomId);
                    }
                    super.run();
                }

            }.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only syncs; the back press itself is left to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithSave();
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void showDeleteHistory() {
        dialogHelper.showConfirmDialog("", getResources().getString(
                R.string.delete_chat_history), context.getResources()
                .getString(R.string.cancel), context.getResources().getString(R.string.confirm), deleteHistoryListener,
                cancelListener);

    }

    public final void showLeaveJobDialog() {
        dialogHelper.showConfirmDialog("", getResources().getString(R.string.del_leavejob_members_alert),
                context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.confirm),
                leaveJobListener, cancelListener);
    }

    public final void showAnnounceWarn() {
        dialogHelper.showAlertDialog("", context.getResources().getString(R.string.announce_edit_warn),
                context.getResources().getString(R.string.confirm),
                announceWarnListener, true);
    }

    /**
     * 退出房间
     */
    public final void showExitDialog() {
        dialogHelper.showConfirmDialog("", getResources().getString(R.string.delete_exit_chatroom), context.getResources()
                .getString(R.string.cancel), context.getResources().getString(R.string.confirm), exitListener,
                cancelListener);

    }

    public DialogInterface.OnClickListener deleteHistoryListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Clears the room's messages, then inserts one system message of type -1 with empty
            // content and the current time, so the chat still has a latest entry. The messages
            // shown in ChatActivity are cleared as well.
            MessageDao.getInstance(context).clearMessages(roomId);
            IMMessage lastMsg = new IMMessage();
            lastMsg.setMessageType(-1);
            lastMsg.setChatJid(roomId);
            lastMsg.setFromJid(StringUtil.toRoomKey(roomId));
            lastMsg.setSenderJid("system");
            lastMsg.setSenderName("system");
            lastMsg.setContent("");
            lastMsg.setSendTime(DateUtil.getCurrentTime());
            MessageDao.getInstance(context).insertMessage(lastMsg);
            ChatActivity.getInstance().removeAllDisplayMessage();
            dialogHelper.dismiss();
            finish();
        }
    };

    public DialogInterface.OnClickListener leaveJobListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialogHelper.dismiss();
            kickLeaveJobMembers();
        }
    };

    public final void kickLeaveJobMembers() {
        MultiBean bean = new MultiBean(MultiBean.GroupAction.kickLeaveJobMembers);
        bean.setRoomJid(StringUtil.toRoomJid(roomId));
        bean.setUserJid(StringUtil.toUserJid(getLoginConfig().getUserName().toLowerCase()));

        // Collects members whose job status equals either leave-job text, or whom SelranoUtil
        // reports as inactive. Example: among three members, one with a leave-job status and one
        // inactive give a two-entry list. An empty list shows a toast and sends nothing.
        LinkedList<String> members2admin = new LinkedList<String>();
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getJobStatus() != null
                    && !members.get(i).getJobStatus().isEmpty()
                    && (members.get(i).getJobStatus().equals(
                    "離職") || members.get(i).getJobStatus().equals("离职"))) {
                members2admin.add(members.get(i).getJid());
            } else if (SelranoUtil.isInactiveUser(context, members.get(i).getJid())) {
                members2admin.add(members.get(i).getJid());
            }

        }
        if (members2admin.size() > 0) {
            bean.setJidList(members2admin);
            sendMultiBean(bean);
        } else {
            ToastUtil.show(getResources().getString(R.string.no_leavejob_members_alert));
        }
    }

    public DialogInterface.OnClickListener announceWarnListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialogHelper.dismiss();
        }
    };

    public DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            showProgressDialog(getResources().getString(R.string.processing));
            // Without a network, nothing is sent or deleted. With a network, the leave request
            // goes out only if the service is bound, and a failure is only logged. The chat
            // notification, conference row, participants, messages and notices are removed in
            // every case, and then ChatActivity and this screen finish.
            if (SystemUtil.isNetworkAvailable(context)) {
                new Thread() {
                    public void run() {
                        try {
                            if (mConnection != null) {
                                MultiBean bean = new MultiBean(GroupAction.leave);
                                bean.setRoomJid(roomId);
                                bean.setNickName(roomInfo.getNickName());
                                mConnection.handleMultiBean(bean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Cancels the notification whose id is the ordinal of the chat
                        // notification type.
                        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        nm.cancel(NotificationHelper.NotificationType.chat.ordinal());
                        ConferenceDao.getInstance(context).deleteConference(roomId);
                        ConferenceDao.getInstance(context).deleteParticipants(roomId);
                        // 删除所有记录
                        MessageDao.getInstance(context).deleteChat(roomId);
                        NoticeManager.getInstance(context).deleteNotices(roomId);

                        if (ChatActivity.getInstance() != null) {
                            ChatActivity.getInstance().finish();
                        }
                        // Dismissing the dialog and finishing must run on the main thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                dismissProgressDialog();
                                finish();
                            }
                        });
                    }
                }.start();
            } else {
                dismissProgressDialog();
                ToastUtil.show(context.getResources().getString(R.string.connection_failed));
            }
        }
    };

    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialogHelper.dismiss();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dialogHelper is set to null here; dismissProgressDialog checks for null, so a background
        // result that arrives after this does not fail.
        dialogHelper.dismiss();
        dialogHelper = null;
        unbindOpenService();
        instance = null;
    }

    @Override
    public void onPause() {
        // The receiver is active only between onResume and onPause, and a new one is registered on
        // each resume.
        AppContext.getLocalBroadcastManager().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        receiver = new ChatRoomReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("multiuserchat.participant.status.change");
        intentFilter.addAction("multiuserchat.info.change");
        intentFilter.addAction("muc_clear_notice");
        AppContext.getLocalBroadcastManager().registerReceiver(receiver, intentFilter);
    }

    public class ChatRoomReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(Log.DEBUG, "hm0819   GroupChatSettingActivityBackup   intent.getAction()==" + intent.getAction());
            String confId = intent.getStringExtra("confId");
            // Only broadcasts for this screen's room are handled. A participant change reloads the
            // whole room, and first redraws the group avatar when someone was kicked or added. An
            // info change handles only the first of the name, announcement and limit flags that is
            // set.
            if (confId.equals(roomId)) {// 判断房间
                String action = intent.getAction();
                if ("multiuserchat.participant.status.change".equals(action)) {
                    if (intent.getBooleanExtra("kickParticipant", false) || intent.getBooleanExtra("addParticipant", false)) {
                        ImageUtils.updateGroupAvatar(context, roomId);
                    }
                    refreshRoomInfo();
                } else if ("multiuserchat.info.change".equals(action)) {
                    if (intent.getBooleanExtra("refreshRoomName", false)) {
                        refreshRoomName();
                    } else if (intent.getBooleanExtra("refreshRoomAnnounce", false)) {
                        refreshAnnouncement();
                    } else if (intent.getBooleanExtra("refreshRoomLimit", false)) {
                        refreshMemberCount();
                    }
                }
            }
            // For this screen's room only, this branch writes an empty announcement JSON.
            if (intent.getAction().equals("muc_clear_notice") && roomId.equals(confId)) {
                JSONObject announceObject = new JSONObject();
                try {
                    announceObject.put("username", "");
                    announceObject.put("time", "");
                    announceObject.put("content", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // refreshAnnouncement then reads back the empty content and shows the not-set
                // text.
                dataManager.updateAnnouncement(roomId, announceObject.toString());
                refreshAnnouncement();
            }

        }
    }

    public void bindOpenService() {
        if (mConnection == null) {
            // Binds only while no proxy is held; the |= keeps serviceBound true once any bind has
            // succeeded.
            serviceBound |= bindService(new Intent(this, OpenService.class),
                    serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbindOpenService() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Shows a progress dialog, then sends the bean over the binder off the main thread. uiHandler
     * receives the action's ordinal on success, -1 when the call returns false or no service is
     * bound, and -2 on RemoteException. Enum ordinals are never negative, so these codes cannot
     * clash.
     */
    public final void sendMultiBean(final MultiBean bean) {
        showProgressDialog(getResources().getString(R.string.in_process));
        new Thread() {
            @Override
            public void run() {
                if (mConnection != null) {
                    try {
                        boolean flag = mConnection
                                .handleMultiBean(bean);
                        if (flag) {
                            uiHandler.sendEmptyMessage(bean.getAction().ordinal());
                        } else {
                            uiHandler.sendEmptyMessage(-1);
                        }
                    } catch (RemoteException e) {
                        uiHandler.sendEmptyMessage(-2);
                        e.printStackTrace();
                    }
                } else {
                    uiHandler.sendEmptyMessage(-1);
                }
                super.run();
            }
        }.start();
    }

    public Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Every message first dismisses the progress dialog. Kicks, owner changes, leave-job
            // cleanup and announcement changes reload the room; other successful actions, such as
            // subject or nickname changes, only close the dialog here.
            super.handleMessage(msg);
            dismissProgressDialog();
            if (msg.what == -2) {
                ToastUtil.show(context.getResources().getString(R.string.connect_error));
            } else if (msg.what == -1) {
                ToastUtil.show(getResources().getString(R.string.io_exception));
            } else if (msg.what == GroupAction.kickParticipant.ordinal()) {
                // 删除群成员处理
                Logger.log(Log.DEBUG, "zeng352----refreshRoomInfo---kickParticipant---");
                refreshRoomInfo();
            } else if (msg.what == GroupAction.changeMucOwner.ordinal()) {
                Logger.log(Log.DEBUG, "zeng352----refreshRoomInfo---changeMucOwner---");
                refreshRoomInfo();
            } else if (msg.what == GroupAction.kickLeaveJobMembers.ordinal()) {
                Logger.log(Log.DEBUG, "zeng352----refreshRoomInfo---kickLeaveJobMembers---");
                refreshRoomInfo();
            } else if (msg.what == GroupAction.changeAnnouncement.ordinal()) {
                Logger.log(Log.DEBUG, "zeng352----refreshRoomInfo---kickParticipant---");
                refreshRoomInfo();
            }
        }

    };

    /**
     * Refreshes members, nickname and announcement in the same way as the initial load, but does
     * not touch the switches, room name, member count or row visibility. It shows no progress
     * dialog of its own and closes whichever one is showing.
     */
    public void refreshRoomInfo() {
        new MemberLoadTask(context, loginJid, new MemberLoadTask.MemberLoadListener() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadFinished(ConferenceInfo2 info, List<SortableItem> list) {
                roomInfo = info;
                members = list;
                memberAdapter.setMembers(list);
                myNicknameView.setText(StringUtils.unescapeFromXMLForNickName(StringUtil.formatForUser(getLoginConfig().getUserName(), roomInfo.getNickName())));

                try {
                    String announceDescription = "";
                    if (!roomInfo.getAnnounceDescription().equals("")) {
                        JSONObject announceObject = new JSONObject(roomInfo.getAnnounceDescription());
                        announceDescription = announceObject.getString("content");
                    }
                    if (announceDescription.equals("")) {
                        announceText.setVisibility(View.GONE);
                        announceNotSetText.setText(context.getResources().getString(R.string.not_set));
                    } else {
                        announceText.setVisibility(View.VISIBLE);
                        announceText.setTextString(StringUtils.unescapeFromXMLForNickName(StringUtil.formatForUser(getLoginConfig().getUserName(),
                                announceDescription)));
                        announceNotSetText.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                dismissProgressDialog();
            }
        }).execute(roomId);
    }

    public final void refreshMemberCount() {
        // Reads the room back from the conference table synchronously, on the calling thread.
        roomInfo = dataManager.getConference(roomId);
        memberCountView.setText(roomInfo.getRoomLimit() + context.getResources().getString(R.string.person));
    }

    public final void refreshRoomName() {
        roomInfo = dataManager.getConference(roomId);
        roomNameView.setText(roomInfo.getSubject());
        // Drops the cached title for this room key, so later title lookups read the new subject.
        ConferenceDao.titleCache.remove(StringUtil.toRoomKey(roomId));
    }

    public final void sendAnnouncement(final String jabberID, final String time, final String content) {
        showProgressDialog(getResources().getString(R.string.in_process));
        new Thread() {
            public void run() {
                // No network counts as failure code -1. On success the JSON is stored locally. A
                // non-empty announcement is also broadcast as a room info change, with "@All" and
                // two U+2005 spaces put before the content. The changeAnnouncement code then makes
                // uiHandler reload the room.
                if (!SystemUtil.isNetworkAvailable(context)) {
                    uiHandler.sendEmptyMessage(-1);
                    return;
                }
                PairApi api = new PairApi();
                boolean flag = api.updateAnnouncement(new DefaultResultListener(), roomId, StringUtil.toUserJid(getLoginConfig().getUserName().toLowerCase()),
                        jabberID, time, content);
                if (flag) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("username", jabberID);
                        object.put("time", time);
                        object.put("content", content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!content.equals("")) {
                        StringBuffer buffer = new StringBuffer("@All\u2005\u2005\\n" + content);

                        Intent intent = new Intent();
                        intent.setAction("multiuserchat.info.change");
                        intent.putExtra("refreshRoomAnnounce", true);
                        intent.putExtra("announce_content", StringUtils.unescapeFromXML(buffer.toString()));
                        intent.putExtra("confId", roomId);
                        AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                    }
                    dataManager.updateAnnouncement(roomId, object.toString());
                    uiHandler.sendEmptyMessage(GroupAction.changeAnnouncement.ordinal());
                } else {
                    uiHandler.sendEmptyMessage(-1);
                }
            }

        }.start();
    }

    /**
     * Reads only the stored announcement, not the members. On a parse failure the content stays
     * empty, so the not-set text is shown.
     */
    public final void refreshAnnouncement() {
        roomInfo = dataManager.getConference(roomId);
        String announceDescription = "";

        try {
            Logger.log(Log.DEBUG, "hm0819   GroupChatSettingActivityBackup   p730   confInfo.getAnnounce_description()==" + roomInfo.getAnnounceDescription());
            if (!roomInfo.getAnnounceDescription().equals("")) {
                JSONObject announceObject = new JSONObject(roomInfo.getAnnounceDescription());
                announceDescription = announceObject.getString("content");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (announceDescription.equals("")) {
            announceText.setVisibility(View.GONE);
            announceNotSetText.setText(context.getResources().getString(R.string.not_set));
        } else {
            announceText.setVisibility(View.VISIBLE);
            announceText.setTextString(StringUtils.unescapeFromXMLForNickName(StringUtil.formatForUser(getLoginConfig().getUserName(),
                    announceDescription)));
            announceNotSetText.setText("");
        }

    }

    public final void updateSwitch(final GroupAction action, final int value, final View view) {
        // The progress dialog is closed by SwitchDoneThread or SwitchFailThread, which the update
        // thread posts back to the switch view.
        showProgressDialog(getResources().getString(R.string.modifing));
        new SwitchUpdateThread(this, action, value, view).start();
    }

    public final void updateNotification(final int enabled, final View view) {
        showProgressDialog(getResources().getString(R.string.modifing));
        new NotificationUpdateThread(this, enabled, view).start();
    }

    public final void showProgressDialog(String text) {
        // Each call replaces dialogHelper with a new helper, so dismissProgressDialog and the
        // confirm dialogs that follow act on the newest one.
        dialogHelper = new DialogHelper(this);
        dialogHelper.showProgress("", text, null, true);
    }

    public final void dismissProgressDialog() {
        if (dialogHelper != null)
            dialogHelper.dismiss();
    }

}
