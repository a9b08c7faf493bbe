/*
 * Shows the full member grid of one group chat room and lets the user add members, kick them or
 * open their profile. onCreate reads the room id and ConferenceInfo2 from the intent and builds
 * the adapter on GroupChatSettingActivity's static occupantList, which refreshRoomInfo later
 * overwrites with each reloaded list. A kick runs on a worker thread through
 * NotifyService.remoteService and posts either the action's ordinal or a negative error code to
 * the main-looper handler, which reloads the room on success. While the screen is resumed, a local
 * broadcast receiver also reloads the room when a participant of this room is kicked or added.
 */
package com.raltarel.civetphone.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.MultiBean;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.view.widget.NoScrollGridView;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.adapter2.GroupSettingAdapter;
import app.dialog.DialogHelper;
import app.model2.ConferenceInfo2;
import app.model2.SortableItem;
import logging.Logger;
import task.RoomInfoLoadTask;
import trace.ClickTracer;
import app.util.ImageUtils;
import util.StringUtil;

public class GroupChatAllFriends extends BaseActivity {

    public NoScrollGridView memberGridView;
    /**
     * Set from the "roomid" extra in parserIntent; it filters incoming broadcasts and is the
     * argument passed to RoomInfoLoadTask.
     */
    public String roomId = "";
    public GroupSettingAdapter adapter;
    /**
     * Replaced in onCreate by GroupChatSettingActivity.occupantList, so from then on this field
     * points to the same list object as that static field.
     */
    public List<SortableItem> occupants = new ArrayList<SortableItem>();
    public String loginJid;
    public ConferenceInfo2 roomInfo;
    /**
     * Created and registered in onResume, then unregistered and nulled in onPause, so broadcasts
     * are only handled while the screen is in front.
     */
    public ParticipantStatusReceiver statusReceiver = null;
    public ImageButton backButton;
    public class ParticipantStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts whose "confId" extra equals this screen's room id go any further.
            if (!intent.getStringExtra("confId").equals(roomId)) { return; }
            String action = intent.getAction();
            boolean isKick = intent.getBooleanExtra("kickParticipant", false);
            boolean isAdd = intent.getBooleanExtra("addParticipant", false);
            // Only a status change that carries the kick or add flag triggers work; other status
            // changes for this room are ignored.
            if ("multiuserchat.participant.status.change".equals(action) && (isKick || isAdd)) {

                ImageUtils.loadGroupHeadForMembers(context,roomId);
                // Rejoins only when the service is present and authenticated; any exception is
                // printed and swallowed, so refreshRoomInfo below still runs.
                if (NotifyService.remoteService != null) {
                    try {
                        if (NotifyService.remoteService.isAuthenticated()) {
                            NotifyService.remoteService.rejoinRoom(roomId, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //更新整个ConferenceInfo
                refreshRoomInfo();
            }
        }

    }

    /**
     * Scratch list that refreshRoomInfo fills when the room has more than 11 occupants; shownCount
     * holds the size of the most recently loaded list.
     */
    public List<SortableItem> shownMembers = new ArrayList<SortableItem>();
    public int shownCount = 0;
    /**
     * Each grid tile carries its SortableItem as the view tag; the ids "adduser" and "deleteuser"
     * mark the two action tiles, and any other id is a member.
     */
    public View.OnClickListener memberClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                SortableItem m = (SortableItem) v.getTag();
                if (m == null) { return; }

                // Passes the current member ids, the room's member limit and the room id to
                // ContactsSelectActivity in mode 0 and closes this screen; roomInfo must already
                // be set from the intent or the last reload.
                if ("adduser".equals(m.getId())) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", 0);
                    bundle.putStringArrayList("members", adapter.getMemberIds());
                    bundle.putInt("limit",roomInfo.getMemberLimit());
                    bundle.putString("roomId",roomId);
                    Intent intent = new Intent(getApplication(), ContactsSelectActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else if ("deleteuser".equals(m.getId())) {
                    // The delete tile only switches the adapter into edit mode; the actual kick
                    // happens on the next member tap.
                    adapter.setEditable(true);
                    adapter.notifyDataSetChanged();
                } else {
                    if (adapter.isEditable()) {
                        // A selfFlag of 1 marks the logged-in user, who cannot be kicked from here
                        // and gets a toast instead.
                        if(m.getSelfFlag() != 1) {
                            MultiBean multiBean_kick = new MultiBean(MultiBean.GroupAction.kickParticipant);
                            // The request carries only the user part of the room id, the
                            // lowercased login id with the default domain added, and a one-element
                            // list holding the tapped member's id.
                            multiBean_kick.setRoomId(StringUtil.getUserPart(roomId));
                            multiBean_kick.setUseJid(StringUtil.addDefaultDomain(getLoginConfig().getUserId().toLowerCase()));
                            LinkedList<String> rooms = new LinkedList<String>();
                            rooms.add(m.getId());
                            multiBean_kick.setMembers(rooms);
                            runMultiBeanTask(multiBean_kick);
                        }else{
                            ToastUtil.showToast(context.getResources().getString(R.string.cant_removeself));
                        }
                    } else {
                        // Outside edit mode a tap opens FriendInfoActivity with type 4 for that
                        // member.
                        Intent intent = new Intent();
                        intent.putExtra("type", 4);
                        intent.putExtra("friendJID", m.getId());
                        intent.setClass(GroupChatAllFriends.this.context,
                                FriendInfoActivity.class);
                        startActivity(intent);
                    }
                }
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };
    /**
     * Bound to the main looper, so toasts and reloads run on the UI thread. The progress dialog is
     * dismissed first on every outcome. -2 means a RemoteException and -1 means sendMulti returned
     * false or there was no service. Any other value is a GroupAction ordinal, and ordinals are
     * never negative, so they cannot collide with these codes.
     */
    public Handler handler=new Handler(Looper.getMainLooper()){
        public void handleMessage (Message msg)
        {
            super.handleMessage(msg);
            dismissProgressDialog();

            if(msg.what==-2){
                ToastUtil.showToast(context.getResources().getString(R.string.connect_error));
                return;
            }
            if(msg.what==-1){
                ToastUtil.showToast(getResources().getString(R.string.io_exception));
                return;
            }

            if(msg.what==MultiBean.GroupAction.kickParticipant.ordinal()){
                Logger.print(Log.DEBUG,"dev01----refreshRoomInfo---kickParticipant---");
                refreshRoomInfo();
            }else if(msg.what==MultiBean.GroupAction.changeMucOwner.ordinal()){
                refreshRoomInfo();
            }else if(msg.what==MultiBean.GroupAction.kickLeaveJobMembers.ordinal()){
                // Unlike the other actions, removing left-job members also rejoins the room before
                // reloading it.
                if (NotifyService.remoteService != null) {
                    try {
                        if (NotifyService.remoteService.isAuthenticated()) {
                            NotifyService.remoteService.rejoinRoom(roomId, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                refreshRoomInfo();
            }else if(msg.what==MultiBean.GroupAction.changeAnnouncement.ordinal()){
                refreshRoomInfo();
            }
        }
    };


    public final void init() {
        memberGridView = (NoScrollGridView) findViewById(R.id.groupchat_gridview);
        // A plain grid item click, as opposed to the tile clicks routed through
        // memberClickListener, turns edit mode off again.
        memberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                ClickTracer.onItemClickEnter(view, position);
                try {
                    adapter.setEditable(false);
                    adapter.notifyDataSetChanged();
                } finally {
                    ClickTracer.onItemClickExit();
                }
            }
        });

        backButton = (ImageButton)findViewById(R.id.title_back);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                ClickTracer.onClickEnter(view);
                try {
                    finish();
                } finally {
                    ClickTracer.onClickExit();
                }
            }
        });
    }

    /**
     * parserIntent must run before the adapter is built because the adapter needs roomId. The
     * static occupant list must already be filled by GroupChatSettingActivity, since its size is
     * read straight away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupchat_all_friends);
        initTopBar(getResources().getString(
                R.string.group_chat_allfriends_info));
        init();
        parserIntent();
        occupants = GroupChatSettingActivity.occupantList;
        Logger.print(Log.DEBUG,"dev03----lists---48---"+occupants.size());
        adapter = new GroupSettingAdapter(occupants,roomId,this);
        adapter.setItemClickListener(memberClickListener);
        memberGridView.setAdapter(adapter);
    }

    /**
     * Back also finishes GroupChatSettingActivity when an instance exists, so the user returns
     * past both screens. The key event is still handed to the superclass.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (GroupChatSettingActivity.getInstance() != null) {
                GroupChatSettingActivity.getInstance().finish();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override public void onResume() {
        super.onResume();
        statusReceiver = new ParticipantStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("multiuserchat.participant.status.change");
        AppContext.getLocalBroadcastManager().registerReceiver(statusReceiver, intentFilter);
    }

    @Override public void onPause() {
        if (statusReceiver != null) {
            AppContext.getLocalBroadcastManager().unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }
        super.onPause();
    }

    @Override public void parserIntent() {
        Intent intent = getIntent();
        roomId = intent.getStringExtra("roomid");
        roomInfo = (ConferenceInfo2)intent.getSerializableExtra("confInfo");
        Logger.print(Log.DEBUG,"dev03----GroupChatAllFriends---40---"+roomId);
        // The lowercased login id is what refreshRoomInfo passes to RoomInfoLoadTask.
        loginJid = this.getLoginConfig().getUserId().toLowerCase();

    }
    /**
     * 提示加载框
     */
    public final void showProgressDialog(String title){
        //加载提示效果
        newAlertDialogUtil = new DialogHelper(this);
        // Each call creates a new DialogHelper and overwrites newAlertDialogUtil, so
        // dismissProgressDialog closes only the most recent one.
        newAlertDialogUtil.showProgressDialogWithKey("", title, null, true);
    }

    /**
     * 取消加载提示效果
     */
    public final void dismissProgressDialog(){
        if(newAlertDialogUtil!=null){
            newAlertDialogUtil.dismiss();
        }
    }

    /**
     * 发送群组指令操作
     * */
    public final void runMultiBeanTask(final MultiBean multiBean)
    {

        // The dialog is shown on the calling thread and sendMulti runs on a new thread. For
        // example, a successful kick posts kickParticipant.ordinal(), and the handler then
        // dismisses the dialog and calls refreshRoomInfo.
        showProgressDialog(getResources().getString(R.string.in_process));
        new Thread(){
            @Override public void run() {
                if(NotifyService.remoteService!=null){
                    try {
                        if(NotifyService.remoteService.sendMulti(multiBean))
                            handler.sendEmptyMessage(multiBean.getAction().ordinal());
                        else
                            handler.sendEmptyMessage(-1);
                    } catch (RemoteException e) {
                        handler.sendEmptyMessage(-2);
                        e.printStackTrace();
                    }
                }else{
                    handler.sendEmptyMessage(-1);
                }
                super.run();
            }
        }.start();
    }

    /**
     * 更新信息
     * */
    public void refreshRoomInfo()
    {
        // Loads the room for roomId asynchronously. onLoaded replaces roomInfo, publishes the
        // occupant list to the shared static field and hands it to the adapter. onFailed does
        // nothing.
        new RoomInfoLoadTask(context, loginJid, new RoomInfoLoadTask.Callback() {
            @Override
            public void onLoaded(ConferenceInfo2 info, List<SortableItem> occupantList) {
                roomInfo = info;
                // A join state of 0 finishes the screen, but finish() does not return, so the
                // adapter below is still updated.
                if (roomInfo.getJoinState() == 0) {
                    Logger.print(Log.DEBUG, "dev02  groupchat remove self");
                    finish();
                }
                GroupChatSettingActivity.occupantList = occupantList;
                shownMembers.clear();
                shownCount = GroupChatSettingActivity.occupantList.size();
                // With 15 occupants the loop copies indices 0 to 12 and the next two lines append
                // 13 and 14, so all 15 keep their order. Both role branches copy the same range.
                if (shownCount > 11) {
                    // copy all but the last two members, then append the last two
                    if (roomInfo.getRole() == 1) {
                        for (int i = 0; i < shownCount - 2; i++) {
                            shownMembers.add(GroupChatSettingActivity.occupantList.get(i));
                        }
                    } else {
                        for (int i = 0; i < shownCount - 2; i++) {
                            shownMembers.add(GroupChatSettingActivity.occupantList.get(i));
                        }
                    }
                    shownMembers.add(GroupChatSettingActivity.occupantList.get(shownCount - 2));
                    shownMembers.add(GroupChatSettingActivity.occupantList.get(shownCount - 1));
                    adapter.setData(shownMembers);
                    shownMembers = null;
                    // The field then points to a fresh list, so the next reload's clear() acts on
                    // that new list and not on the one just passed to setData.
                    shownMembers = new ArrayList<SortableItem>();
                } else {
                    // With 11 or fewer occupants, the adapter receives the shared static list
                    // itself.
                    adapter.setData(GroupChatSettingActivity.occupantList);
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailed() {}
        }).execute(new String[]{roomId});
    }
}
