/*
 * Drives the settings screen for one group chat, whose id arrives in the launching intent's
 * "roomid" extra. onCreate reads the intent, binds OpenService to get an IMConnection, wires the
 * views and then runs MemberLoadTask. That task's callback fills the member grid, nickname,
 * subject, announcement, limit and switches, and sets dataLoaded last so that only later switch
 * changes count as user edits. Room changes go out through sendMultiBean or the option and
 * notification threads, which report back on the main thread through messageHandler or posted view
 * tasks; most end in refreshMembers reloading the room. RoomChangeReceiver, live between onResume
 * and onPause, reloads the parts named by local broadcasts, and screens started for a result
 * return through onActivityResult keyed by request code.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.adapter2.GroupSettingAdapter;

import app.api.DefaultResultListener;

import api.bridge.AreaApi;
import api.bridge.PairApi;
import api.bridge.VCardApi;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.MultiBean;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.NoScrollGridView;
import app.util.ToastUtil;

import app.dialog.DialogHelper;

import gnu.inet.encoding.Stringprep;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import logging.Logger;

import app.model2.ConferenceInfo2;
import app.model2.SortableItem;

import app.xmpp.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import app.store.ConferenceDao;
import app.store.ContacterManager;
import app.store.GroupInfoDao;
import app.store.MessageDao;
import app.store.NoticeManager;
import app.store.NotificationHelper;

import task.MemberLoadTask;

import trace.ClickTracer;

import app.util.SelranoUtil;
import util.DateUtil;
import app.util.ImageUtils;
import util.StringUtil;
import app.util.SystemUtil;

/**
 * 群聊设置页面
 * 
 */
public class GroupChatSettingActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	public Button exitButton;
	public Switch sendToTopSwitch;// 聊天置顶设置
	public Switch messageSwitch;// 消息提醒设置
	public Switch saveToContactSwitch;// 存为联系人设置
	public Switch friendNickSwitch;// 显示好友备注或昵称
	public TextView roomNameView, nicknameView, managerView;
	public EmojiTextView announceText;
	public TextView announceNotSetView, limitView;
	public View leaveJobDividerView;
	public ConferenceDao chatRoomDao;
	public ConferenceInfo2 roomInfo;
	/**
	 * Shared across instances and holds the full member list from the latest load, while occupants
	 * holds only the trimmed grid preview; onDestroy clears it only when this instance is still
	 * currentActivity.
	 */
	public static List<SortableItem> occupantList;
	/**
	 * Filled for the grid only when there are more than 11 members; after it is handed to setItems
	 * it is replaced by a fresh list, so the next rebuild does not add into the list just given to
	 * the adapter.
	 */
	public List<SortableItem> occupants = new ArrayList<>();
	public GroupSettingAdapter occupantAdapter;
	/**
	 * roomId starts empty and is overwritten by parserIntent before findViews passes it to the
	 * adapter.
	 */
	public String roomId = "", loginName;
	public DialogHelper progressDialog;
	/**
	 * Flipped on each save-to-contacts toggle, so two toggles cancel out; saveSettingsOnExit
	 * pushes the setting to the server only when this is true on leaving.
	 */
	public boolean contactSaveChanged = false;
	/**
	 * Passed as the "from" extra to ChooseReasonActivity; nothing here changes it.
	 */
	public int sourceType = 2;// 数据源

	/**
	 * False until the first load finishes and briefly during a failed-switch revert; the top,
	 * notification and nickname switch handlers do nothing while it is false, so setChecked calls
	 * made by code do not cause writes or requests.
	 */
	public boolean dataLoaded = false;

	public BroadcastReceiver roomReceiver = null;

	/**
	 * Size of the last loaded member list; above 11 the grid shows a preview and the look-all row
	 * becomes visible.
	 */
	public int occupantCount = 0;
	public LinearLayout lookAllLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupchat_setting);
		initTopBar(getResources().getString(R.string.chat_set));
		currentActivity = this;
		progressDialog = new DialogHelper(this);
		// parserIntent must run before findViews, because the adapter is built with roomId, and
		// before the load task, which is executed with roomId.
		parserIntent();
		// Binding completes later in onServiceConnected, so mConnection stays null for a while;
		// sendMultiBean and OptionSwitchTask treat a null connection as failure.
		bindOpenService();
		findViews();

		// onLoadStart shows the progress dialog; onLoadFinished gets the conference info and the
		// full member list and fills every view on this screen.
		new MemberLoadTask(context, loginName, new MemberLoadTask.MemberLoadListener() {

			@Override
			public void onLoadFinished(ConferenceInfo2 confInfo,
					List<SortableItem> occupantlist) {
				roomInfo = confInfo;
				// The manager entry is shown to the admin; for anyone else it is shown only when
				// the admin id has a value and isDeparted is true for the admin JID with the login
				// domain appended.
				if (roomInfo.getIsAdmin() == 1) {
					managerView.setVisibility(View.VISIBLE);
				} else {
					managerView.setVisibility(View.GONE);
					Logger.log(Log.DEBUG, "zeng633----GroupChatSettingActivity---groupchat admin jid---"
							+ StringUtil.addDomain(roomInfo.getAdmin(),
									SelranoUtil.getLoginConfig(appContext).getDomain()));
					if (StringUtil.hasValue(roomInfo.getAdmin()) && SelranoUtil.isDeparted(context,
							StringUtil.addDomain(roomInfo.getAdmin(),
									SelranoUtil.getLoginConfig(appContext).getDomain()))) {
						managerView.setVisibility(View.VISIBLE);
					}else{
						managerView.setVisibility(View.GONE);
					}
				}

				occupantList = occupantlist;
				occupantCount = occupantList.size();
				// Above 11 members the grid gets a 12-entry preview: the first 10 entries plus the
				// last two. With 15 members that is indices 0 to 9, 13 and 14; with 11 or fewer
				// the whole list is shown. Both admin branches take the same first 10.
				if(occupantCount>11) {
					if(roomInfo.getIsAdmin()==1){
						for(int index = 0; index<10; index++) {
							occupants.add(occupantList.get(index));
						}
					}else{
						for(int index = 0; index<10; index++) {
							occupants.add(occupantList.get(index));
						}
					}
					occupants.add(occupantList.get(occupantCount-2));
					occupants.add(occupantList.get(occupantCount-1));

					occupantAdapter.setItems(occupants);
					occupants = null;
					occupants = new ArrayList<>();
				} else {
					occupantAdapter.setItems(occupantList);
				}
			// The nickname is passed through stripNickPrefixAlt with the login username, then
			// XML-unescaped for display.
			nicknameView.setText(StringUtils.unescapeFromXMLForNickName(StringUtil.stripNickPrefixAlt(getLoginConfig().getUsername(), roomInfo.getNickname())));
			roomNameView.setText(roomInfo.getSubject());

			try {
				String announceDescription = "";
				// An empty description means no announcement; otherwise it is parsed as JSON and
				// only its "content" field is shown. A malformed value is only logged and leaves
				// the announcement views as they were.
				if(!roomInfo.getAnnounceDescription().equals("")) {
					JSONObject descriptionObject = new JSONObject(roomInfo.getAnnounceDescription());
					announceDescription = descriptionObject.getString("content");
					Logger.log(Log.DEBUG, "hm0805     GroupChatSettingActivity   loading  p161   announceDescription==" + announceDescription);
				}
				if(announceDescription.equals("")) {
					announceText.setVisibility(View.GONE);
					announceNotSetView.setText(context.getResources().getString(R.string.not_set));
				}	else {
					announceText.setVisibility(View.VISIBLE);
					announceText.setTextString(StringUtils.unescapeFromXMLForNickName(StringUtil.stripNickPrefix(getLoginConfig().getUsername(), announceDescription)));
					announceNotSetView.setText("");
				}
			} catch(JSONException e){
				Logger.log(Log.DEBUG, "hm0805     GroupChatSettingActivity   loading     JSONException==>" + e.toString());
			}


			// The limit number is followed by the person string, so a limit of 200 shows as "200"
			// plus that suffix.
			limitView.setText(roomInfo.getRoomOccLimit()
					+ context.getResources().getString(R.string.person));
			// These setChecked calls fire onCheckedChanged while dataLoaded is still false, so the
			// top, notification and nickname branches skip; the save-to-contacts branch has no
			// guard and writes the same value back, flipping contactSaveChanged.
			sendToTopSwitch.setChecked(roomInfo.getToTop() == 1);
			messageSwitch.setChecked(roomInfo.getHasNotification() == 1);
			saveToContactSwitch.setChecked(roomInfo.getSaveToContacts() == 1);
			// Undo any flip the setChecked on saveToContactSwitch just caused, so only user
			// toggles lead to a server update on exit.
			contactSaveChanged = false;
			friendNickSwitch.setChecked(roomInfo.getShowNickname() == 1);
			dismissProgressDialog();
			// Set after all switches are initialised, so only user changes from here on reach the
			// server or database.
			dataLoaded = true;

			// The look-all row appears only with a trimmed preview and opens GroupChatAllFriends
			// with the room id and the loaded conference info.
			if(occupantCount>11) {
				lookAllLayout.setVisibility(View.VISIBLE);
				lookAllLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClickTracer.beginClick(v);
						try {
							Intent intent = new Intent();
							intent.setClass(context, GroupChatAllFriends.class);
							intent.putExtra("roomid", roomId);
							intent.putExtra("confInfo", roomInfo);
							startActivity(intent);
						} finally {
							ClickTracer.endClick();
						}
					}
				});
			}	else {
					lookAllLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadStart() {
				showProgressDialog("");
			}
		}).execute(roomId);
	}

	/**
	 * Each call makes a new DialogHelper and stores it in progressDialog, so dismissProgressDialog
	 * and the alert dialogs below act on the most recent helper; a helper replaced here can no
	 * longer be dismissed through the field.
	 */
	public final void showProgressDialog(String message) {
		progressDialog = new DialogHelper(this);
		progressDialog.showProgressDialogWithKey("", message, null, true);
	}

	public final void dismissProgressDialog() {
		// The field is read once, so the null check and the dismiss act on the same helper.
		DialogHelper dialog = progressDialog;
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new receiver is registered on each resume and removed in onPause, so room broadcasts
		// are handled only while this screen is in the foreground.
		roomReceiver = new RoomChangeReceiver();
		IntentFilter roomFilter = new IntentFilter();
		roomFilter
				.addAction("multiuserchat.participant.status.change");
		roomFilter.addAction("multiuserchat.info.change");
		roomFilter.addAction("muc_clear_notice");
		roomFilter.addAction("action_leave_romm_from_web");
		AppContext.getLocalBroadcastManager().registerReceiver(roomReceiver,
				roomFilter);
	}
	@Override
	public void onPause() {
		AppContext.getLocalBroadcastManager().unregisterReceiver(roomReceiver);
		super.onPause();
	}

	public void findViews() {
        lookAllLayout = (LinearLayout) findViewById(R.id.groupchat_look_all);
		// 群成员
        NoScrollGridView gridView = (NoScrollGridView)findViewById(R.id.members_gridview);
        // Item clicks reported by the grid turn the adapter's edit (kick) mode off;
        // memberClickListener, set on the adapter, handles taps on the member cells themselves.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClickTracer.beginItemClick(view, position);
                try {
                    occupantAdapter.setEditable(false);
                    occupantAdapter.notifyDataSetChanged();
                } finally {
                    ClickTracer.endItemClick();
                }
            }
        });
        // The adapter starts with the still-empty occupants list; the load callback later hands it
        // the real items through setItems.
        occupantAdapter = new GroupSettingAdapter(occupants, roomId, this);
		occupantAdapter.setItemClickListener(memberClickListener);

		gridView.setAdapter(occupantAdapter);

		// 联系人置顶
		sendToTopSwitch = (Switch) findViewById(R.id.sendchattotop);
		// 消息提醒
		messageSwitch = (Switch) findViewById(R.id.getmessage);
		// 存为联系人
		saveToContactSwitch = (Switch) findViewById(R.id.savetocontact);
		// 显示好友备注或昵称
		friendNickSwitch = (Switch) findViewById(R.id.showfriendnickname);
		sendToTopSwitch.setOnCheckedChangeListener(this);
		messageSwitch.setOnCheckedChangeListener(this);
		saveToContactSwitch.setOnCheckedChangeListener(this);
		friendNickSwitch.setOnCheckedChangeListener(this);
		// 退出按钮
		exitButton = (Button) findViewById(R.id.chatexit);

		// 返回
		backButton = (ImageButton) findViewById(R.id.title_back);

		TextView updateRoomname = (TextView) findViewById(R.id.updateroomname);
		roomNameView = (TextView) findViewById(R.id.roomname);
		TextView tvMyQrCodeSubMenu = (TextView) findViewById(R.id.tv_myQRcode_submenu);
		TextView setAnnouncement = (TextView) findViewById(R.id.set_announcement);
		nicknameView = (TextView) findViewById(R.id.mynickname);
		TextView setNicknameInRoom = (TextView) findViewById(R.id.setnicknameinroom);
		TextView setRoomBg = (TextView) findViewById(R.id.setroombg);
		TextView saveToGroup = (TextView) findViewById(R.id.save_to_group);
		TextView findContect = (TextView) findViewById(R.id.findcontect);
		announceText = (EmojiTextView) findViewById(R.id.announce_text);
		announceText.setShowType(2);
		announceText.setVisibility(View.GONE);
		announceNotSetView = (TextView) findViewById(R.id.announce_notset_text);
		limitView = (TextView) findViewById(R.id.roomlimit);
		TextView roomLimitView = (TextView) findViewById(R.id.tv_roomlimit);
		TextView cleanHistory = (TextView) findViewById(R.id.cleanhistory);
		//用于显示和设置的离职控件
		LinearLayout cleanLeavejobLayout = (LinearLayout) findViewById(R.id.clean_leavejob_members_layout);
		//离职成员分割线
		leaveJobDividerView = findViewById(R.id.view_below_clean_leavejob_members);
		//群管理
		managerView = (TextView) findViewById(R.id.groupchat_manager);
		//聊天照片按钮
		TextView chatImages = (TextView) findViewById(R.id.set_chat_image);
		//聊天收藏按钮
		TextView chatCollection = (TextView) findViewById(R.id.set_chat_collect);
		TextView reportGroup = (TextView) findViewById(R.id.reportgroup);
		reportGroup.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		updateRoomname.setOnClickListener(this);
		setAnnouncement.setOnClickListener(this);
		tvMyQrCodeSubMenu.setOnClickListener(this);
		setNicknameInRoom.setOnClickListener(this);
		setRoomBg.setOnClickListener(this);
		saveToGroup.setOnClickListener(this);
		findContect.setOnClickListener(this);
		roomLimitView.setOnClickListener(this);
		cleanHistory.setOnClickListener(this);
		chatImages.setOnClickListener(this);
		chatCollection.setOnClickListener(this);
		managerView.setOnClickListener(this);
	}

	public View.OnClickListener memberClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ClickTracer.beginClick(view);
			try {
				// Each member cell carries its SortableItem as tag; the ids "adduser" and
				// "deleteuser" mark the add and remove cells rather than members.
				SortableItem info = (SortableItem) view.getTag();
				if (info != null) {
					if ("adduser".equals(info.getId())) {
					// The add cell opens ContactsSelectActivity in mode 0 with the current member
					// JIDs (placeholders excluded), the room limit, the room id and the
					// location-sharing state copied from ChatActivity's statics.
					Bundle bundle = new Bundle();
					bundle.putInt("mode", 0);
					bundle.putStringArrayList("members", getOccupantJIDs());
					bundle.putInt("limit", roomInfo.getRoomOccLimit());
					bundle.putString("roomId", roomId);
					bundle.putString("share_status_FromSetting",
							ChatActivity.shareStatus);
						if (getIntent().getExtras() != null) {
							bundle.putInt("totalInShareFromSetting", getIntent()
									.getExtras().getInt("totalInShare", 0));
						}
					bundle.putBoolean("isShareMyLocation2_FromSetting",
							ChatActivity.isShareMyLocation2);
					Intent intent = new Intent(getApplication(),
							ContactsSelectActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if ("deleteuser".equals(info.getId())) {
					// Entering edit mode makes the next tap on a member kick that member instead
					// of opening their profile.
					occupantAdapter.setEditable(true);
					occupantAdapter.notifyDataSetChanged();
				} else {
					if (occupantAdapter.isEditable()) {
							if(info.getPriority() != 1) {// 不允许删除自己

							// The kick request uses the bare room name from getUserPart, the
							// caller's lowercased JID with the default domain and a one-member
							// list; on success messageHandler reloads the members.
							MultiBean multiBean = new MultiBean(
									MultiBean.GroupAction.kickParticipant);
							multiBean.setRoomId(StringUtil.getUserPart(roomId));
							multiBean.setUseJid(StringUtil.addDefaultDomain(getLoginConfig()
									.getUsername().toLowerCase()));
							LinkedList<String> multies = new LinkedList<>();
							multies.add(info.getId());
							multiBean.setMembers(multies);
							sendMultiBean(multiBean);
						} else {
							ToastUtil.show(context.getResources().getString(
									R.string.cant_removeself));
						}
					} else {
						// Outside edit mode a tap opens FriendInfoActivity with type 4 for that
						// member, passing the room and location-sharing state along.
						Intent intent = new Intent();

						intent.putExtra("type", 4);
						intent.putExtra("friendJID", info.getId());
						intent.putExtra("share_status_FromSetting",
								ChatActivity.shareStatus);
							if (getIntent().getExtras() != null) {
								intent.putExtra("totalInShareFromSetting",
										getIntent().getExtras().getInt("totalInShare", 0));
							}
						intent.putExtra("isShareMyLocation2_FromSetting",
								ChatActivity.isShareMyLocation2);
						intent.putExtra("sharelocation_room", roomId);
						intent.setClass(context, FriendInfoActivity.class);
						startActivity(intent);
					}
				}
				}
			} finally {
				ClickTracer.endClick();
			}
		}
	};

	/**
	 * Static handle to the most recently created settings screen; onDestroy clears it only if it
	 * still points to that instance, so a newer screen's handle survives an older one being
	 * destroyed.
	 */
	public static Activity currentActivity;

	public static Activity getInstance() {
		return currentActivity;
	}

	@Override
	public void parserIntent() {
		// Requires extras containing "roomid"; a launch without extras fails here. The login name
		// is stored lowercased.
		Bundle mBundle = getIntent().getExtras();
		roomId = mBundle.getString("roomid");
		chatRoomDao = ConferenceDao.getInstance(context);

		loginName = getLoginConfig().getUsername().toLowerCase();
	}

	/**
	 * Collects member ids from the full static list, skipping the "adduser" and "deleteuser"
	 * placeholder entries; before the first load it returns an empty list.
	 */
	public ArrayList<String> getOccupantJIDs() {
		ArrayList<String> jids = new ArrayList<String>();
		if (occupantList != null) {
			for (SortableItem info : occupantList) {
				if (!"adduser".equals(info.getId())
						&& !"deleteuser".equals(info.getId()))
					jids.add(info.getId());
			}
		}
		return jids;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Any result other than RESULT_CANCELED is dispatched by request code; exceptions,
			// such as a null data intent, are caught and printed, and super is called in every
			// case.
			if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// Request 2005 comes from chooseNewOwner's OccupantsActivity and carries the chosen
			// JID.
			case 2005: {// 转让群管理员
					changeOwnerTo(data.getStringExtra("occupant_jid"));
				break;
			}
			// From GroupChatManagerActivity: result 1473 carries a needAuth value stored into
			// roomInfo's flags, 1474 a member to hand ownership to, 1475 a request to reload
			// members.
			case 1371:{
					if (resultCode == 1473) {
						if (data.getExtras()!=null){
							int needAuth = data.getExtras().getInt("needAuth");
							Logger.log(Log.DEBUG, "zeng352----onActivityResult---needAuth------"+needAuth);
							if(roomInfo !=null){
								roomInfo.setFlags(needAuth);
							}
						}
					}
					else if (resultCode == 1474) {
						changeOwnerTo(data.getStringExtra("occupant_jid"));
					} else if (resultCode == 1475) {
						refreshMembers();
					}
				break;
			}
			case 1215:{
					// Back from GroupQRCodeActivity: the room is rejoined when the remote service
					// is authenticated, then members are reloaded; a failing rejoin is only
					// printed.
					if (NotifyService.remoteService != null) {
						try {
							if (NotifyService.remoteService.isAuthenticated()) {
								NotifyService.remoteService.rejoinRoom(roomId, true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					refreshMembers();
					if(occupantAdapter != null) {
						occupantAdapter.notifyDataSetChanged();
					}
					break;
			}
			case 10: {
					// The new subject from SettingActivity is trimmed; if it equals the current
					// subject nothing is sent, otherwise a changeSubject request goes out.
					String roomName = data.getExtras().getString("roomname").trim();
					MultiBean multiBean = new MultiBean(
							MultiBean.GroupAction.changeSubject);
					if (!roomInfo.getSubject().equals(roomName)) {
						multiBean.setRoomId(roomId);
						multiBean.setRoomName(roomName);
					} else {
						break;
					}
					sendMultiBean(multiBean);
				break;
			}
			case 11: {
				String mynickname = data.getExtras().getString("mynickname");
					// The nickname is normalised with the stringprep resourceprep profile and then
					// XML-unescaped before the changNickName request is sent.
					mynickname = Stringprep.resourceprep(mynickname);
					mynickname = StringUtils.unescapeFromXMLForNickName(mynickname);
				MultiBean multiBean = new MultiBean(
						MultiBean.GroupAction.changNickName);
				multiBean.setRoomId(roomId);
				multiBean.setNickName(mynickname);
				sendMultiBean(multiBean);
				break;
			}
			case 13:{
					String announcement = data.getExtras().getString(
							"announcement");
					// The text is XML-unescaped and wrapped in the same JSON shape the loaders
					// read: username is the room admin and time is the first 19 characters of the
					// formatted current timestamp. roomInfo is updated before saveAnnouncement
					// posts to the server; with a null roomInfo the server gets empty username and
					// time.
					announcement = StringUtils.unescapeFromXML(announcement);
					String username = "";
					String time = "";
					JSONObject object = new JSONObject();
					if (roomInfo != null) {
						username = roomInfo.getAdmin();
						time = DateUtil.formatTimestampMillis(Calendar
								.getInstance().getTimeInMillis());
						time = time.substring(0, 19);
						try {
							object.put("username", username);
							object.put("time", time);
							object.put("content", announcement);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						roomInfo.setAnnounceDescription(object.toString());
					}
					/** 群公告内容请求接口 */
					saveAnnouncement(username, time, announcement);

				break;
			}
			}
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 更换群主
	 */
	public final void chooseNewOwner() {
		// Opens OccupantsActivity in owner-change mode, with the result under request code 2005.
		// The caller may pick themselves only when they are not admin and the admin is reported
		// departed.
		Intent intent = new Intent(context, OccupantsActivity.class);
		intent.putExtra("roomId", roomId);
		intent.putExtra("changeOwner", true);
		if(roomInfo.getIsAdmin()!=1&& SelranoUtil.isDeparted(context,StringUtil.addDomain(roomInfo.getAdmin(),SelranoUtil.getLoginConfig(appContext).getDomain()))){
			intent.putExtra("containself", true);
		}else{
			intent.putExtra("containself", false);
		}
		startActivityForResult(intent, 2005);
	}

	public final void changeOwnerTo(String occupantJid) {
		// A null JID sends nothing. The request targets room id plus "/" plus the admin and
		// carries the new owner with the login domain; the screen finishes at once while the
		// request still runs on its worker thread.
		if (occupantJid != null) {
			MultiBean multiBean = new MultiBean(MultiBean.GroupAction.changeMucOwner);
			multiBean.setRoomId(roomId+"/"+roomInfo.getAdmin());
			multiBean.setExtraInfo(StringUtil.addDomain(occupantJid,SelranoUtil.getLoginConfig(appContext).getDomain()));
			sendMultiBean(multiBean);
			finish();
		}
	}

	public final void saveSettingsOnExit() {
		// The "chatset" entry is removed from activityMap on every exit, even when nothing needs
		// saving.
		activityMap.remove("chatset");

		if (contactSaveChanged) {
			// Reads the row back from the DAO, so it uses the save_to_contacts value
			// onCheckedChanged wrote, and sends "save" for 1 or "delete" otherwise; a non-empty
			// returned time is stored in save_contact_time. It runs off the main thread and can
			// outlive the screen.
			new Thread() {
				@Override
				public void run() {
					ConferenceInfo2 confInfo = chatRoomDao.getConfInfo(roomId);
					String updatetime = new VCardApi(context).updateConference(
							new DefaultResultListener(), loginName, confInfo,
							confInfo.getSaveToContacts() == 1 ? "save"
									: "delete");
					if (StringUtil.hasValue(updatetime)) {
						chatRoomDao.updateConfColumn(
								"save_contact_time",
								updatetime, roomId);
					}
					super.run();
				}

			}.start();
		}
	}

	public final void sendMultiBean(final MultiBean bean) {
		showProgressDialog(getResources().getString(R.string.in_process));
		// Results reach messageHandler on the main thread: the action's ordinal on success, -1
		// when there is no connection or sendMulti returns false, -2 on RemoteException. The
		// handler dismisses the dialog shown above in each case.
		new Thread() {
			@Override
			public void run() {
				if (mConnection != null) {
					try {
						boolean flag = mConnection.sendMulti(bean);
						Logger.log(Log.DEBUG, "hm----GroupChatSettingActivity    operateMultiBean---Action---" + bean.getAction() + "===flag====" + flag);
						if (flag) {
							messageHandler.sendEmptyMessage(bean.getAction().ordinal());
							Logger.log(Log.DEBUG, "hm----GroupChatSettingActivity    operateMultiBean---Action---" + bean.getAction() + "===what====" + bean.getAction().ordinal());
						} else {
							messageHandler.sendEmptyMessage(-1);
						}
					} catch (RemoteException e) {
						messageHandler.sendEmptyMessage(-2);
						e.printStackTrace();
					}
				} else {
					messageHandler.sendEmptyMessage(-1);
				}
				super.run();
			}

		}.start();
	}

	/**
	 * 加载群公告
	 */
	public final void loadAnnounce() {
			// roomInfo is replaced by a fresh DAO read. Unlike the load callbacks, a malformed
			// JSON value here is printed and then shown as not set, because the display step sits
			// outside the try.
			roomInfo = chatRoomDao.getConfInfo(roomId);


		String announceDescription = "";
		try {
			Logger.log(Log.DEBUG, "hm0819   GroupChatSettingActivity   p730   confInfo.getAnnounce_description()=="+roomInfo.getAnnounceDescription());
			if(!roomInfo.getAnnounceDescription().equals("")) {
				JSONObject descriptionObject = new JSONObject(roomInfo.getAnnounceDescription());
				announceDescription = descriptionObject.getString("content");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		if(announceDescription.equals("")) {
			announceText.setVisibility(View.GONE);
			announceNotSetView.setText(context.getResources().getString(R.string.not_set));
		}	else {
			announceText.setVisibility(View.VISIBLE);
			announceText.setTextString(StringUtils.unescapeFromXMLForNickName(StringUtil.stripNickPrefix(getLoginConfig().getUsername(), announceDescription)));
			announceNotSetView.setText("");
		}

	}

	/**
	 * @param v 触发onClick事件的View
	 */
	@Override
	public void onClick(View v) {
        ClickTracer.beginClick(v);
		try {
			// Every button is ignored until the first load has set roomInfo.
			if (roomInfo == null)
				return;
			Intent intent = new Intent();
			Bundle mBundle = null;
			switch (v.getId()) {
                case R.id.report:
				case R.id.reportgroup:
					//弹出举报理由选择页面
					intent.setClass(context,
							ChooseReasonActivity.class);
					intent.putExtra("from", sourceType);
					intent.putExtra("roomid",roomId);
					startActivity(intent);
					break;
				case R.id.title_back:// 返回按钮
					// The title-bar back button saves like the hardware back key in onKeyDown,
					// then finishes.
					saveSettingsOnExit();
					finish();
					break;
				case R.id.updateroomname:// 群名称和头像修改
				case R.id.roomname:// 群名称和头像修改
					// SettingActivity type "2" edits the subject, starting from the current one;
					// the result arrives under request code 10.
					intent.setClass(GroupChatSettingActivity.this,
							SettingActivity.class);
					intent.putExtra("oldcontect", roomInfo.getSubject());
					intent.putExtra("type", "2");
					startActivityForResult(intent, 10);
					break;
				case R.id.tv_myQRcode_submenu://群二维码
					intent.setClass(GroupChatSettingActivity.this,
							GroupQRCodeActivity.class);
					intent.putExtra("roomid", roomInfo.getId());
					intent.putExtra("subject", roomInfo.getSubject());
					Logger.log(Log.DEBUG, "zgp----tv_myQRcode_submenu----confInfo.getNeedAuth()---" + roomInfo.getFlags());
					intent.putExtra("needAuth", roomInfo.getFlags());
					startActivityForResult(intent, 1215);
					break;
				case R.id.mynickname:// 我的群昵称
				case R.id.setnicknameinroom:// 我的群昵称
					intent.setClass(GroupChatSettingActivity.this,
							SettingActivity.class);
					intent.putExtra("type", "3");
					intent.putExtra("oldcontect",
							nicknameView.getText().toString());
					startActivityForResult(intent, 11);
					break;
				case R.id.setroombg:
				case R.id.roombg:// 列表背景色
					intent.setClass(GroupChatSettingActivity.this,
							ChatBackGroundActivity.class);
					intent.putExtra("chatid", roomInfo.getId());
					intent.putExtra("type", 1);
					startActivity(intent);
					break;
				case R.id.set_chat_image:
				case R.id.chat_image:
					Intent resIntent = new Intent(context, ChatMediaGridActivity.class);
					resIntent.putExtra("roomId",roomId);
				startActivity(resIntent);
				break;
				case R.id.set_chat_collect:
				case R.id.chat_collect:
					Intent collectionIntent = new Intent(context, CollectionActivity.class);
					collectionIntent.putExtra("fromactivity", "groupchatset");
					collectionIntent.putExtra("roomId",roomId);
				startActivity(collectionIntent);
				break;
				case R.id.cleanhistory:// 清空聊天记录
					showClearHistoryDialog();
					break;
				case R.id.announce_notset_text:
				case R.id.set_announcement:
					// With no announcement only the admin may create one through request 13, and
					// others get a warning; an existing announcement opens the same screen for
					// every user.
					if(roomInfo.getAnnounceDescription().equals("")) {// 没有群公告
						if(roomInfo.getIsAdmin()==1){// 管理员用户
							intent.setClass(GroupChatSettingActivity.this,
									SettingAnnounceActivity.class);
							mBundle = new Bundle();
							mBundle.putSerializable("confInfo", roomInfo);
							mBundle.putString("type", "6");
							intent.putExtras(mBundle);
							startActivityForResult(intent, 13);
						} else {// 普通用户
							showAnnounceEditWarn();
						}
					} else {// 或有群公告
						intent.setClass(GroupChatSettingActivity.this,
								SettingAnnounceActivity.class);
						mBundle = new Bundle();
						mBundle.putSerializable("confInfo", roomInfo);
						mBundle.putString("type", "6");
						intent.putExtras(mBundle);
						startActivityForResult(intent, 13);
					}
					break;
				case R.id.tv_roomlimit:
				case R.id.roomlimit:// 群人数上限
					Intent limitIntent = new Intent();
					limitIntent.putExtra("roomid", roomId);
					limitIntent.setClass(context, RoomLimitActivity.class);
					startActivity(limitIntent);
					break;
				case R.id.groupchat_manager:
				case R.id.group_manager:
				// The manager screen reports back under request code 1371, handled in
				// onActivityResult.
				Intent manageIntent = new Intent(context, GroupChatManagerActivity.class);
				manageIntent.putExtra("roomId", roomId);
					startActivityForResult(manageIntent,1371);
				break;
			case R.id.save_group:
				case R.id.save_to_group:
				// Copies every entry of the full member list with its display name into a new
				// friends-circle group, together with the room limit and id.
				ArrayList<String> members = new ArrayList<String>();
				ArrayList<String> names = new ArrayList<String>();
				for (SortableItem sortableItem : occupantList) {
					members.add(sortableItem.getId());
					names.add(ContacterManager.getInstance(context)
							.getDisplayName(sortableItem.getId()));
				}
				intent.putStringArrayListExtra("members", members);
				intent.putStringArrayListExtra("usernames", names);
				intent.putExtra("from", "GroupChatSettingActivity");
				Logger.log(Log.DEBUG, "--555555555555555----373------confInfo.getId()----"
						+ roomInfo.getId());
				intent.putExtra("limit", roomInfo.getRoomOccLimit());
				intent.putExtra("confid", roomInfo.getId());
				intent.setClass(context, FriendsCircleGroupDetailActivity.class);

				// Picks a default name not yet used by a group: the unnamed string, then with 1, 2
				// and so on appended. If base and base1 exist, the loop tries base1 (j becomes 2),
				// then base2 (j becomes 3) and stops. After base999 it stops even if taken. It is
				// used only when the subject is empty.
				String demoname = context.getResources().getString(
						R.string.unnamed);
				int j = 1;
				List<String> groupName = GroupInfoDao.getInstance(
						context).getGroupNames();
				while (true) {
					if (groupName.contains(demoname)) {
						demoname = context.getResources().getString(
								R.string.unnamed)
								+ j;
						j++;
						if (!(j < 1000)) {
							break;
						}
					} else {
						break;
					}
				}
				intent.putExtra("groupname", roomInfo.getSubject().equals("") ? demoname : roomInfo.getSubject());
				startActivity(intent);
				break;

            case R.id.findcontect:
                case R.id.find_contact:
				// Search opens for this room and the settings screen closes.
				intent.setClass(this, SearchMessageActivity.class);
				intent.putExtra("chatJID",roomId);
				startActivity(intent);
				finish();
				break;
				case R.id.chatexit:
					showExitDialog();
					break;
				case R.id.change_muc_owner:
					chooseNewOwner();
					break;
				case R.id.clean_leavejob_members:
					showDeleteLeaveJobDialog();
					break;
				case R.id.join_room_button:
					// Joining opens ChatActivity for the room and closes this screen.
					intent.setClass(context, ChatActivity.class);
					intent.putExtra("to", roomId);
					startActivity(intent);
					finish();
					break;
			default:
				break;
			}
		} finally {
			ClickTracer.endClick();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.sendchattotop:// 联系人置顶事件
				// This switch writes to the database at once. The dataLoaded guard keeps the
				// setChecked during load from running this branch.
				if (!dataLoaded)
					break;
				// This switch writes the current time and the top flag straight to the local
				// conference row; no server request is made for it.
				String msgtime = DateUtil.formatDateDefault(new Date());
				if (isChecked) {
					chatRoomDao.updateTimeAndTop(msgtime, 1,
							roomId);
				} else {
					chatRoomDao.updateTimeAndTop(msgtime, 0,
							roomId);
				}

				break;

			case R.id.getmessage:// 消息提醒
				// Notification changes go to the server through PairApi in NotificationSwitchTask,
				// nickname display through the IM connection in OptionSwitchTask; each reverts the
				// switch if its request fails.
				if (dataLoaded)
					setMessageNotification(isChecked ? 1 : 0, buttonView);
				break;
			case R.id.showfriendnickname:// 显示好友昵称或昵称
				if (dataLoaded)
					setOptionChange(MultiBean.GroupAction.showNick, isChecked ? 1: 0, buttonView);
				break;
			case R.id.savetocontact:// 群成员保存到联系人
			// Save-to-contacts is only written locally here; the server update waits for
			// saveSettingsOnExit. This branch has no dataLoaded guard, which is why the load
			// callback resets contactSaveChanged.
			if (isChecked) {

				chatRoomDao.updateConfIntColumn(
						"save_to_contacts", 1, roomId);
					contactSaveChanged = !contactSaveChanged;
				} else {

					chatRoomDao.updateConfIntColumn(
							"save_to_contacts", 0, roomId);
					contactSaveChanged = !contactSaveChanged;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Set by sc once the service connects and cleared on disconnect; worker threads read it to
	 * send requests.
	 */
	public IMConnection mConnection = null;
	private boolean serviceBound;

	public ServiceConnection sc = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mConnection = IMConnection.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mConnection = null;
		}
	};

	/**
	 * Binds only while no connection is held; the |= keeps serviceBound true once any bind
	 * succeeded, so unbindOpenService still releases it.
	 */
	public void bindOpenService() {
		if (mConnection == null) {
			serviceBound |= bindService(new Intent(this, OpenService.class), sc,
					Context.BIND_AUTO_CREATE);
		}
	}

	public void unbindOpenService() {
		if (serviceBound) {
			unbindService(sc);
			serviceBound = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The shared member list is cleared only if this instance is still the current one, so a
		// newer screen's list is left alone.
		if (currentActivity == this && GroupChatSettingActivity.occupantList != null)
			GroupChatSettingActivity.occupantList.clear();
		progressDialog.dismiss();
		progressDialog = null;
		unbindOpenService();

		if (currentActivity == this)
			currentActivity = null;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key saves settings first, then the default handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveSettingsOnExit();
		}
		return super.onKeyDown(keyCode, event);
	}

	public final void showClearHistoryDialog() {
		// Shown through the current progressDialog helper, so cancelListener dismissing that
		// helper closes this alert.
		progressDialog.showAlertDialog(
				"",
				getResources().getString(R.string.delete_chat_history),
				context.getResources().getString(R.string.cancel),
				context.getResources().getString(R.string.confirm),
				deleteHistoryListener, cancelListener);
	}

	public DialogInterface.OnClickListener deleteHistoryListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// clear local message
			MessageDao.getInstance(
					context).clearHistory(roomId);

			// After the local history is cleared, a message of type -1 with system sender and
			// receiver, empty content and the current time is stored for the room; an open
			// ChatActivity is then told to drop its shown messages.
			IMMessage msg = new IMMessage();
			msg.setMsgType(-1);
			msg.setChatJid(roomId);
			msg.setChatName(StringUtil.getPathRoot(roomId));
			msg.setSender("system");
			msg.setReceiver("system");
			msg.setContent("");
			msg.setTime(DateUtil.currentTimestamp());
			MessageDao.getInstance(
					context).insertMessage(msg);

			if (ChatActivity.getInstance() != null) {
				ChatActivity.getInstance().removeAllDisplayMessage();
			}
			progressDialog.dismiss();
			finish();
		}
	};

	public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			progressDialog.dismiss();
		}
	};

	public final void showExitDialog() {
		progressDialog.showAlertDialog(
				"",
				getResources().getString(R.string.delete_exit_chatroom),
				context.getResources().getString(R.string.cancel),
				context.getResources().getString(R.string.confirm),
				exitRoomListener, cancelListener);
	}

	public DialogInterface.OnClickListener exitRoomListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 显示一个菊花不给用户按
			showProgressDialog(getResources().getString(R.string.processing));

			// Without a network the leave is not attempted and connection_failed is shown.
			if (SystemUtil.isNetworkConnected(context)) {
				new Thread() {
					@Override
					public void run() {
						boolean left = false;
						try {
							// Local cleanup below runs only when the leave request was sent
							// and accepted.
							if (GroupChatSettingActivity.this.mConnection != null) {
								// The leave request uses the caller's nickname in the room; left
								// stays false when there is no connection, sendMulti throws or it
								// returns false.
								MultiBean multiBean = new MultiBean(
										MultiBean.GroupAction.leave);
								multiBean.setRoomId(roomId);
								multiBean.setNickName(roomInfo.getNickname());
								left = GroupChatSettingActivity.this.mConnection.sendMulti(multiBean);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// On failure the dialog is closed and io_exception shown on the main
						// thread, and nothing local is removed.
						if (!left) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dismissProgressDialog();
									ToastUtil.show(getResources().getString(
											R.string.io_exception));
								}
							});
							return;
						}
						Logger.log(Log.DEBUG,
								"hm===GroupChatSetting===leave===chatRoom=========isShareMyLocation2="
										+ ChatActivity.isShareMyLocation2);
						// 是否共享位置。。 通知服务器结束共享
						if (ChatActivity.isShareMyLocation2) {
							// Ending location sharing runs on its own thread and its result is
							// only logged, so the local cleanup does not wait for it.
							new Thread() {
								@Override
								public void run() {
									Logger.log(Log.DEBUG,
											"hm===GroupChatSetting===leave===chatRoom=========roomId="
													+ roomId);
									boolean flag = new AreaApi()
											.closeSharedLocation(
													new DefaultResultListener(),
													StringUtil.addDefaultDomain(getLoginConfig()
															.getUsername()), roomId);
									Logger.log(Log.DEBUG,
											"hm===GroupChatSetting===leave===chatRoom=========flag="
													+ flag);
									if (!flag) {
										Logger.log(Log.DEBUG,
												"hm===GroupChatSetting===leave===chatRoom=========failed==to  end  share");
									}
								}

							}.start();
						}
						// Cancels the notification whose id is the chat type's ordinal, then
						// deletes the room row, its occupants, its messages and the notices sent
						// by this room.
						NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						notificationManager
								.cancel(NotificationHelper.NotificationType.chat.ordinal());
						ConferenceDao.getInstance(
								context).deleteConf(
								roomId);

						ConferenceDao.getInstance(
								context).deleteOccupants(
								roomId);
						MessageDao.getInstance(
								context).deleteMessages(roomId);
							NoticeManager.getInstance(
									context).deleteBySender(
									roomId);

							// An open ChatActivity is finished from this worker thread; the dialog
							// and this screen are closed on the main thread afterwards.
							if (ChatActivity.getInstance() != null) {
								ChatActivity.getInstance().finish();
							}

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dismissProgressDialog();
									finish();
								}
							});
						}

				}.start();
			} else {
				dismissProgressDialog();
				ToastUtil.show(context.getResources().getString(
						R.string.connection_failed));
			}
		}
	};
	/**
	 * Runs on the main looper, and each message first dismisses the progress dialog. -2 and -1
	 * show error toasts; kick, owner change, leave-job kick and announcement change reload
	 * members, the leave-job case first rejoining the room when authenticated. Other ordinals only
	 * close the dialog.
	 */
	public Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {//此方法在ui线程运行
			super.handleMessage(msg);
			dismissProgressDialog();
			int what = msg.what;
			if (what == -2) {
				ToastUtil.show(context.getResources().getString(R.string.connect_error));
			} else if (what == -1) {
				ToastUtil.show(getResources().getString(R.string.io_exception));
			} else if (what == MultiBean.GroupAction.kickParticipant.ordinal()) {
				Logger.log(Log.DEBUG, "zeng352----refreshRoomInfo---kickParticipant---");
				refreshMembers();
			} else if (msg.what == MultiBean.GroupAction.changeMucOwner.ordinal()) {
				refreshMembers();
			} else if (msg.what == MultiBean.GroupAction.kickLeaveJobMembers.ordinal()) {
				if (NotifyService.remoteService != null) {
					try {
						if (NotifyService.remoteService.isAuthenticated()) {
						 NotifyService.remoteService.rejoinRoom(roomId, true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				refreshMembers();
			} else if (msg.what == MultiBean.GroupAction.changeAnnouncement.ordinal()) {
				refreshMembers();
			}
		}
	};

	/**
	 * Sends a single kickLeaveJobMembers request listing every member whose group label is one of
	 * the two leave-job spellings or whom isDeparted reports; with none found it only shows a
	 * toast. It reads the full static list, so it needs a completed load.
	 */
	public final void kickLeaveJobMembers() {
		MultiBean multiBean = new MultiBean(
				MultiBean.GroupAction.kickLeaveJobMembers);
		multiBean.setRoomId(StringUtil.getUserPart(roomId));
		multiBean.setUseJid(StringUtil.addDefaultDomain(getLoginConfig().getUsername()
				.toLowerCase()));

		LinkedList<String> leaveJobMembers = new LinkedList<>();
		for (int i = 0; i < occupantList.size(); i++) {
			if (occupantList.get(i).getGroup() != null
					&& !occupantList.get(i).getGroup().isEmpty()
					&& (occupantList.get(i).getGroup().equals("離職")
					|| occupantList.get(i).getGroup().equals("离职"))) {
				leaveJobMembers.add(occupantList.get(i).getId());
			} else if (SelranoUtil.isDeparted(context,
					occupantList.get(i).getId())) {
				leaveJobMembers.add(occupantList.get(i).getId());
			}

		}
		if (leaveJobMembers.size() > 0) {
			multiBean.setMembers(leaveJobMembers);
			sendMultiBean(multiBean);
		}
		else{
			ToastUtil.show(getResources().getString(R.string.no_leavejob_members_alert));
		}
	}

	public final void showDeleteLeaveJobDialog() {
		progressDialog.showAlertDialog(
				"",
				getResources().getString(R.string.del_leavejob_members_alert),
				context.getResources().getString(R.string.cancel),
				context.getResources().getString(R.string.confirm),
				leaveJobListener, cancelListener);

	}

	public DialogInterface.OnClickListener leaveJobListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The alert is closed before the kick so that sendMultiBean's progress dialog replaces
			// it.
			progressDialog.dismiss();
			kickLeaveJobMembers();
		}
	};

	public class RoomChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log(Log.DEBUG, "hm0819   GroupChatSettingActivity   intent.getAction()=="+intent.getAction());
			// Each broadcast is expected to carry confId, since equals is called on the extra
			// directly; only those for this room are handled.
			if (intent.getStringExtra("confId").equals(roomId)) {
				String action = intent.getAction();
				if ("multiuserchat.participant.status.change"
						.equals(action)) {
					// When members were added or kicked the group head image is rebuilt before the
					// member reload.
					if (intent.getBooleanExtra("kickParticipant", false)
							|| intent.getBooleanExtra("addParticipant", false))
						ImageUtils.loadGroupHeadForMembers(context, roomId);
					refreshMembers();

				} else if ("multiuserchat.info.change"
						.equals(action)) {
					// Only the first set flag is handled, checked in the order name, announcement,
					// limit.
					if (intent.getBooleanExtra("refreshRoomName", false)) {// 更改群名称
						refreshRoomName();
					} else if (intent.getBooleanExtra("refreshRoomAnnounce",
							false)) {// 更改群公告
						loadAnnounce();
					} else if (intent.getBooleanExtra("refreshRoomLimit", false)) {// 修改群人数上限
						refreshLimit();
					}
				}else if("action_leave_romm_from_web".equals(action)){//web端发的退出广播
					// A leave announced by the web client closes this screen.
					finish();
				}
			}
			// muc_clear_notice applies only when confId matches this room. It stores an announcement
			// with empty username, time and content for this room, then reloads, which shows "not set".
			if(intent.getAction().equals("muc_clear_notice") && roomId.equals(intent.getStringExtra("confId"))) {
				JSONObject object = new JSONObject();
				try {
					object.put("username", "");
					object.put("time", "");
					object.put("content", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				chatRoomDao.updateAnnouncement(roomId, object.toString());
				loadAnnounce();
			}
		}
	}

	/**
	 * Rereads the room, shows the new subject and drops the cached title stored under the room
	 * id's path root.
	 */
	public final void refreshRoomName() {
		roomInfo = chatRoomDao.getConfInfo(roomId);

		roomNameView.setText(roomInfo.getSubject());
		ConferenceDao.titleCache.remove(StringUtil.getPathRoot(roomId));
	}

	/**
	 * Rereads the room and shows the limit with the person suffix, as the load does.
	 */
	public final void refreshLimit() {
		roomInfo = chatRoomDao.getConfInfo(roomId);
		limitView.setText(roomInfo.getRoomOccLimit()
				+ context.getResources().getString(R.string.person));
	}


	/**
	 * Reruns MemberLoadTask without showing a dialog; the callback rebuilds the preview as
	 * onCreate does, updates nickname and announcement and dismisses any progress dialog left
	 * open. Switches, subject and limit are not touched.
	 */
	public void refreshMembers() {
		new MemberLoadTask(context, loginName, new MemberLoadTask.MemberLoadListener() {

			@Override
			public void onLoadFinished(ConferenceInfo2 confInfo,
					List<SortableItem> occupantlist) {
				roomInfo = confInfo;
				// If the user is no longer a member the screen finishes, but the rest of this
				// callback still runs and updates the views.
				if (roomInfo.getIsMember() ==0) {
					Logger.log(Log.DEBUG, "yyh  groupchat remove self");
					finish();
				}

				occupantList = occupantlist;
				// occupants was replaced by a fresh list after the last preview, so clearing it
				// does not touch the adapter's items; with 11 or fewer members it stays unused.
				occupants.clear();
				occupantCount = occupantList.size();
				if(occupantCount>11) {
					if(roomInfo.getIsAdmin()==1){
						for(int index = 0; index<10; index++) {
							occupants.add(occupantList.get(index));
						}
					}else{
						for(int index = 0; index<10; index++) {
							occupants.add(occupantList.get(index));
						}
					}
					occupants.add(occupantList.get(occupantCount-2));
					occupants.add(occupantList.get(occupantCount-1));

					occupantAdapter.setItems(occupants);
					occupants = null;
					occupants = new ArrayList<>();
				} else {
					occupantAdapter.setItems(occupantList);
				}
				nicknameView.setText(StringUtils.unescapeFromXMLForNickName(StringUtil.stripNickPrefixAlt(getLoginConfig().getUsername(), roomInfo.getNickname())));
				try {
					String announceDescription = "";
					if(!roomInfo.getAnnounceDescription().equals("")) {
						JSONObject descriptionObject = new JSONObject(roomInfo.getAnnounceDescription());
						announceDescription = descriptionObject.getString("content");
					}
					if(announceDescription.equals("")) {
						announceText.setVisibility(View.GONE);
						announceNotSetView.setText(context.getResources().getString(R.string.not_set));
					}	else {
						announceText.setVisibility(View.VISIBLE);
						announceText.setTextString(StringUtils.unescapeFromXMLForNickName(StringUtil.stripNickPrefix(getLoginConfig().getUsername(), announceDescription)));
						announceNotSetView.setText("");
					}
				} catch(JSONException e){
					e.printStackTrace();
				}
				dismissProgressDialog();
			}

			@Override
			public void onLoadStart() {
			}
		}).execute(roomId);
	}

	public final void showAnnounceEditWarn() {
		// A cancelable warning with a single confirm button, which only dismisses it.
		progressDialog.showAlertDialogCancelable(
				"",
				context.getResources().getString(R.string.announce_edit_warn),
				context.getResources().getString(R.string.confirm),
				announceWarnListener, true);
	}

	public DialogInterface.OnClickListener announceWarnListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			progressDialog.dismiss();
		}
	};

	/**
	 * Posts the announcement through PairApi on a worker thread when the network is up; on success
	 * the JSON is stored in the DAO and changeAnnouncement goes to messageHandler, which reloads
	 * members. No network or a false result sends -1.
	 */
	public final void saveAnnouncement(
			final String userName, final String time, final String content){
		showProgressDialog(getResources().getString(R.string.in_process));

		new Thread() {

			@Override
			public void run() {
				if (SystemUtil.isNetworkConnected(context)) {
					boolean flag = new PairApi()
							.setAnnouncement(new DefaultResultListener(), roomId,
									StringUtil.addDefaultDomain(getLoginConfig().getUsername()
											.toLowerCase()), userName, time,
									content);

					if (flag) {
						JSONObject object = new JSONObject();
						try {
							object.put("username", userName);
							object.put("time", time);
							object.put("content", content);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A non-empty announcement is also broadcast as an info change for this
						// room: "@All", two U+2005 spaces, a literal backslash and n (the Java
						// escape yields those two characters, not a newline), then the content.
						// While resumed, this screen's own receiver answers it with loadAnnounce.
						if(!content.equals("")) {
							String announce = "@All\u2005\u2005" + "\\n" + content;
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction("multiuserchat.info.change");
							broadcastIntent.putExtra("refreshRoomAnnounce", true);
							broadcastIntent.putExtra("announce_content", StringUtils.unescapeFromXML(announce));
							broadcastIntent.putExtra("confId", roomId);
							AppContext.getLocalBroadcastManager().sendBroadcast(broadcastIntent);
						}
						chatRoomDao.updateAnnouncement(roomId,
								object.toString());

						messageHandler
								.sendEmptyMessage(MultiBean.GroupAction.changeAnnouncement
										.ordinal());
					} else {
						messageHandler
								.sendEmptyMessage(-1);
					}
				} else{
					messageHandler
							.sendEmptyMessage(-1);
				}
			}

		}.start();
	}

	/**
	 * Worker thread that sets the room's notification flag through PairApi.setNotice. Success
	 * writes is_notification to the DAO and roomInfo, then posts a task that closes the dialog; no
	 * network or a false result posts a revert after 200 ms.
	 */
	private class NotificationSwitchTask extends Thread {

		private final GroupChatSettingActivity activity;
		private final int value;
		private final View switchView;

		public NotificationSwitchTask(GroupChatSettingActivity activity, int value, View switchView) {
			this.activity = activity;
			this.value = value;
			this.switchView = switchView;
		}

		@Override
		public void run() {
			if (SystemUtil.isNetworkConnected(activity.context)) {
				boolean flag = new PairApi()
						.setNotice(
								new DefaultResultListener(),
								activity.roomId,
								StringUtil.addDefaultDomain(activity.getLoginConfig().getUsername()
										.toLowerCase()), value);
				Logger.log(Log.DEBUG, "yyh  gca---flag-->" + flag);
				if (flag) {
					activity.chatRoomDao
							.updateConfIntColumn(
									"is_notification",
									value, activity.roomId);
					activity.roomInfo.setHasNotification(value);
					Logger.log(Log.DEBUG, "yyh----hasnitification--->"
							+ activity.roomInfo.getHasNotification());
					switchView.post(new NotificationDoneTask());
					return;
				}

			}
			switchView.postDelayed(new NotificationFailTask(), 200L);
		}

		/**
		 * Posted to the switch view, so run executes on the main thread; it is never started as a
		 * thread.
		 */
		private class NotificationDoneTask extends Thread {

			@Override
			public void run() {
				activity.dismissProgressDialog();
			}
		}

		private class NotificationFailTask extends Thread {

			@Override
			public void run() {
				activity.dismissProgressDialog();
				// dataLoaded is dropped around setChecked so the revert does not fire another
				// request. value 0 means the user switched it off, so the switch goes back on.
				activity.dataLoaded = false;
				((Switch)switchView).setChecked(value == 0);
				activity.dataLoaded = true;
				ToastUtil.show(activity.getResources().getString(
						R.string.io_exception));
			}
		}
	}

	/**
	 * Shows the modifying dialog, which the done or fail task later dismisses.
	 */
	public final void setMessageNotification(final int value, final View switchView) {
		showProgressDialog(getResources().getString(R.string.modifing));
		new NotificationSwitchTask(this, value, switchView).start();
	}

	public final void setOptionChange(final MultiBean.GroupAction action, final int value,
			final View switchView) {
		showProgressDialog(getResources().getString(R.string.modifing));
		new OptionSwitchTask(this, action, value, switchView).start();
	}

	/**
	 * Sends the option as a MultiBean with the value as status over the IM connection. On success
	 * notification and showNick update their column and roomInfo field; any other action writes
	 * the top flag as 1 with the current time and sets toTop to value. No connection, a false
	 * result or RemoteException posts a revert after 200 ms.
	 */
	private class OptionSwitchTask extends Thread {

		private final GroupChatSettingActivity activity;
		private final MultiBean.GroupAction action;
		private final int value;
		private final View switchView;

		public OptionSwitchTask(GroupChatSettingActivity activity,
				MultiBean.GroupAction action, int value, View switchView) {
			this.activity = activity;
			this.action = action;
			this.value = value;
			this.switchView = switchView;
		}

		@Override
		public void run() {
			if (activity.mConnection != null) {
				try {
					MultiBean multiBean = new MultiBean(action);
					multiBean.setRoomId(activity.roomId);
					multiBean.setUseJid(StringUtil.addDefaultDomain(activity.getLoginConfig()
							.getUsername().toLowerCase()));
					multiBean.setStatus(value);
					boolean flag = activity.mConnection.sendMulti(multiBean);
					if (flag) {
						if (action == MultiBean.GroupAction.notification) {
							activity.chatRoomDao.updateConfIntColumn(
									"is_notification",
									value, activity.roomId);
							activity.roomInfo
									.setHasNotification(value);
						} else if (action == MultiBean.GroupAction.showNick) {
							activity.chatRoomDao.updateConfIntColumn(
									"show_nickname",
									value, activity.roomId);
							activity.roomInfo.setShowNickname(value);
						} else {
							String msgtime = DateUtil.formatDateDefault(new Date());
							activity.chatRoomDao
									.updateTimeAndTop(msgtime, 1,
											activity.roomId);
							activity.roomInfo.setToTop(value);
						}
						switchView.post(new OptionDoneTask());
						return;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			switchView.postDelayed(new OptionFailTask(), 200L);
		}

		/**
		 * Posted to the switch view and run on the main thread; it only closes the dialog.
		 */
		private class OptionDoneTask extends Thread {

			@Override
			public void run() {
				activity.dismissProgressDialog();
			}
		}

		private class OptionFailTask extends Thread {

			@Override
			public void run() {
				activity.dismissProgressDialog();
				// As in the notification revert, dataLoaded is dropped so setting the switch back
				// to the opposite of value fires no new request.
				activity.dataLoaded = false;
				((Switch)switchView).setChecked(value == 0);
				activity.dataLoaded = true;
				ToastUtil.show(activity.getResources().getString(
						R.string.io_exception));
			}
		}
	}



}
