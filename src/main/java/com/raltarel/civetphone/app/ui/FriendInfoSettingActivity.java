/*
 * Shows and edits one contact's settings: the remark name, reporting, forwarding their card, two
 * friend-circle privacy switches, a blacklist switch and deletion. onCreate runs init, findViews,
 * initValue, setListeners and bindOpenService in that order, because each step reads fields that
 * the step before it fills. initValue copies roster, privacy and blacklist state into the views
 * while fillingValues is set, so the switch listeners ignore those programmatic changes. Each user
 * toggle runs a server call on a worker thread, updates the local stores and posts a result to
 * resultHandler or actionHandler, which hide the progress dialog and usually call initValue again.
 * Renaming and deletion go through the IMConnection bound from OpenService, and roster broadcasts
 * received while the screen is resumed refresh the views.
 */
package com.raltarel.civetphone.app.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.app.service.openfire.ContactBean;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import app.util.ToastUtil;

import api.bridge.PermissionApi;
import api.bridge.ScheduleApi;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import gnu.inet.encoding.Stringprep;
import logging.Logger;
import app.message.VcardMessage;
import app.model2.PagedItemInfo;
import request.AddressRequest;
import app.store.ContacterManager;
import app.store.FriendAccessDao;
import app.store.FriendCircleDao;
import app.store.MessageDao;
import store.OfflineMessageDao;
import app.store.VCardDao;
import trace.ClickTracer;
import app.util.SelranoUtil;
import util.StringUtil;
import app.util.SystemUtil;
import app.ui.view.AlertDialogView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.xmpp.StringUtils;

public class FriendInfoSettingActivity extends BaseActivity {
    /**
     * Sent unchanged as the "from" extra to ChooseReasonActivity when the report row is tapped.
     */
    public int from = 3;
    public PermissionApi networkApi;
    public ScheduleApi friendApi;
    /**
     * True when rosterManager.isBothPrivateContact holds for the friend. Every initValue refreshes
     * it, but setListeners reads it only once, to set the blacklist switch's clickability and the
     * delete button.
     */
    public boolean isFriend;
    public DialogHelper progressDialog;
    public ContacterManager rosterManager;
    public Button deleteButton;
    public LinearLayout friendCircleLimit;
    public TextView remarkView;
    public RelativeLayout remarkLayout, sendVCardLayout, reportLayout;
    public AlertDialogView inputView;
    public Switch cantLookMyCircleSwitch, dontLookTheirsSwitch, blacklistSwitch;

    /**
     * Local store of friend-circle deny lists. initValue reads it, and the privacy switches write
     * to it only after the server accepts a change.
     */
    public FriendAccessDao privacyList;

    /**
     * Set to DELETE_DEPARTMENT once addToBlacklist refuses the friend. The blacklist listener then
     * skips addFriend, so resetting the switch from resultHandler message 3 does not start an
     * unblacklist request.
     */
    public String status = "";
    public static String DELETE_DEPARTMENT = "deleteDepartment";
    public static final String ISSINGLESEND = "isSingleSend";
    /**
     * Full JID from the "friendJID" intent extra; the privacy and blacklist requests send only its
     * user part.
     */
    public String friendJid;
    /**
     * Created on the UI thread, so the blacklist worker threads post their outcome here. 1 and 2
     * toast success, 3 restores the blacklist switch after a refused add, and any other value
     * toasts failure and reloads the views with initValue. Every message hides the progress dialog
     * first.
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgress();
            int what = msg.what;
            if (what == 1) {
                ToastUtil.show(context.getResources().getString(R.string.send_toblack_true));
            } else if (what == 2) {
                ToastUtil.show(context.getResources().getString(R.string.remove_success));
            } else if (what == 3) {
                // 不能拉黑时恢复开关状态
                if (rosterManager.isPullback(friendJid)) {
                    blacklistSwitch.setChecked(false);
                } else {
                    blacklistSwitch.setChecked(true);
                }
            } else {
                ToastUtil.show(context.getResources().getString(R.string.action_fail));
                initValue();
            }
        }
    };
    /**
     * Stays null until onServiceConnected runs, and becomes null again after a disconnect.
     * updateNickname and deleteRosterEntry treat null as failure rather than waiting for the
     * service.
     */
    public IMConnection mConnection = null;
    /**
     * Records whether bindService succeeded, so that unbindOpenService only unbinds a binding that
     * exists.
     */
    private boolean serviceBound;
    /**
     * True only while initValue sets the views. Every switch listener returns at once while it is
     * set, so loading state never triggers server calls.
     */
    private boolean fillingValues = false;
    public FriendInfoReceiver rosterReceiver;
    /**
     * Filled from the result of the forward screen (request 100). FriendInfoReceiver reads it
     * together with canMultiselect when sending finishes, to decide whether to open the chat and
     * close this screen.
     */
    public String roomId;
    public boolean canMultiselect = true;
    /**
     * Read once in init from VCardDao and may be null. When present, its first name, id and head
     * value replace what a forwarded card would otherwise carry.
     */
    public VCardInfo vCard;

    private View.OnClickListener buttonDialogListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                try {
                    // resourceprep can throw on invalid input; that exception is caught below and
                    // only printed, so the user sees no message.
                    String nickname = Stringprep.resourceprep(inputView.getEditText().toString());
                    User user = rosterManager.getPrivateContact(friendJid);
                    // An empty name after normalising is ignored without a message; a name with
                    // illegal characters gets a toast and is not sent.
                    if (!"".equals(nickname)) {
                        if (!StringUtil.containsIllegalChar(nickname)) {
                            updateNickname(user, nickname);
                        } else {
                            ToastUtil.show(context.getResources().getString(R.string.cantincludeunknownchar));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
     * Handles two results: request 3 from the remark editor and request 100 from the forward
     * screen. resultCode is not read, so a result without data fails inside the try blocks and is
     * only printed. The result is always passed on to super afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
                try {
                    // The remark editor returns the new name in the "firstName" extra. It goes
                    // through the same resourceprep and character checks as the dialog listener
                    // before updateNickname is called.
                    String firstName = data.getExtras().getString("firstName");
                    try {
                        String nickname = Stringprep.resourceprep(firstName);
                        User user = rosterManager.getPrivateContact(friendJid);
                        if (!"".equals(nickname)) {
                            if (!StringUtil.containsIllegalChar(nickname)) {
                                updateNickname(user, nickname);
                            } else {
                                ToastUtil.show(context.getResources().getString(R.string.cantincludeunknownchar));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 100:
                try {
                    // Kept in fields because the switch to the chat happens later, when the
                    // com.sendmessage.finish broadcast arrives.
                    roomId = data.getStringExtra("roomId");
                    String leaves = data.getStringExtra("leave_to_friend");
                    canMultiselect = data.getBooleanExtra("canMultiselect", true);
                    VcardMessage vcard = new VcardMessage();
                    vcard.setJid(friendJid);
                    // The remark text is only a fallback; a cached vCard overrides the nickname
                    // and adds the id and head value.
                    vcard.setNickname(remarkView.getText().toString());
                    if (vCard != null) {
                        vcard.setNickname(vCard.getFirstName());
                        vcard.setSelranoId(vCard.getSelranoId());
                        vcard.setHeadUrl(vCard.getHeadType());
                    }

                    // An optional note from the forward screen goes out as a second message after
                    // the card, in one sendMessages call; otherwise only the card is sent.
                    if (leaves != null && leaves.length() > 0) {
                        ArrayList<String> forwardList = new ArrayList<String>();
                        forwardList.add(vcard.toXml());
                        forwardList.add(leaves);
                        SendMsgService.sendMessages(context, forwardList, roomId);
                    } else {
                        SendMsgService.sendMessage(context, vcard.toXml(), roomId);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These calls must keep their order. findViews needs the layout, initValue needs the
        // managers from init and the views, and setListeners reads the isFriend value that
        // initValue sets.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friendinfo_setting);
        initTopBar(context.getResources().getString(R.string.setting_his_message));
        init();
        findViews();
        initValue();
        setListeners();
        bindOpenService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bind made in onCreate; unbindOpenService does nothing if binding failed.
        unbindOpenService();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver only lives between onResume and onPause, so roster and send-finish
        // broadcasts that arrive while the screen is paused are not seen here.
        if (rosterReceiver != null) AppContext.getLocalBroadcastManager().unregisterReceiver(rosterReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is made on each resume, and onPause unregisters that same instance.
        rosterReceiver = new FriendInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("roster.presence.changed");
        filter.addAction("roster.updated");
        filter.addAction("com.sendmessage.finish");
        AppContext.getLocalBroadcastManager().registerReceiver(rosterReceiver, filter);
    }

    /**
     * Both roster actions just reload the views. A finished send opens ChatActivity for roomId and
     * closes this screen only when the forward screen reported canMultiselect as false; the value
     * defaults to true.
     */
    public class FriendInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("roster.presence.changed".equals(action)) {
                initValue();
            } else if ("roster.updated".equals(action)) {
                initValue();
            } else if ("com.sendmessage.finish".equals(action)) {
                if (!canMultiselect) {
                    Intent it = new Intent(context, ChatActivity.class);
                    it.putExtra("to", roomId);
                    startActivity(it);
                    finish();
                }
            }
        }
    }


    /**
     * Reads the friend's JID from the intent and gets the managers, DAOs and API helpers that the
     * rest of the screen uses. vCard is looked up once here and is not refreshed later.
     */
    public final void init() {
        friendJid = getIntent().getStringExtra("friendJID");
        rosterManager = ContacterManager.getInstance(context);
        progressDialog = new DialogHelper(this);
        networkApi = new PermissionApi(context);
        privacyList = FriendAccessDao.getInstance(context);
        friendApi = new ScheduleApi(context);
        vCard = VCardDao.getInstance(context).getVCardInfo(friendJid);
    }

    public final void findViews() {
        remarkLayout = (RelativeLayout) findViewById(R.id.setting_beihzu_layout);
        reportLayout = (RelativeLayout) findViewById(R.id.reportlayout);
        sendVCardLayout = (RelativeLayout) findViewById(R.id.send_vcard_layout);
        friendCircleLimit = (LinearLayout) findViewById(R.id.friend_circle_limit);
        cantLookMyCircleSwitch = (Switch) findViewById(R.id.their_cantlook_myfriendcircle);
        dontLookTheirsSwitch = (Switch) findViewById(R.id.dontlook_theirs_friendcircle);
        blacklistSwitch = (Switch) findViewById(R.id.join_black_list);
        deleteButton = (Button) findViewById(R.id.delete_friend);
        remarkView = (TextView) findViewById(R.id.beizhu);
        // The friend_circle_limit layout is hidden here, and nothing in this class shows it again.
        friendCircleLimit.setVisibility(View.GONE);
    }

    /**
     * Skips binding when a connection is already held. The |= keeps serviceBound true once any
     * bindService call has succeeded.
     */
    public void bindOpenService() {
        if (mConnection == null) {
            serviceBound |= bindService(new Intent(this, OpenService.class), serviceConnection, BIND_AUTO_CREATE);
        }
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder as the IMConnection AIDL interface, which the rename and delete
            // calls use.
            mConnection = IMConnection.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mConnection = null;
        }
    };

    public void unbindOpenService() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Reads roster, privacy and blacklist state and copies it into the views with fillingValues
     * set, so the switch listeners skip the setChecked calls made here. It runs on create, on
     * roster broadcasts and after every handler result, which also reverts a switch whose server
     * change failed.
     */
    public final void initValue() {
        fillingValues = true;
        isFriend = rosterManager.isBothPrivateContact(friendJid);
        String nickname = rosterManager.getDisplayName(friendJid);
        // The display name is unescaped from XML before it is shown; updateNickname escapes names
        // before sending them.
        remarkView.setText(StringUtils.unescapeFromXMLForNickName(nickname));
        FriendAccessDao.getInstance(context);
        // The first argument picks the deny list, as the switch listeners save them: level 1 backs
        // the "they can't look at my circle" switch and level 0 the "don't look at theirs" switch.
        // A null list leaves its switch as it was.
        List<String> denyFriendCircle = privacyList.getDeniedSelranoIds(1, getLoginConfig().getUsername(), 1);
        Logger.print(Log.DEBUG, "kevin      jid    " + friendJid);
        if (denyFriendCircle != null) {
            // The lists hold user parts, so the JID is cut to its user part before the lookup.
            if (denyFriendCircle.contains(StringUtil.getUserPart(friendJid))) {
                cantLookMyCircleSwitch.setChecked(true);
            } else {
                cantLookMyCircleSwitch.setChecked(false);
            }
        }
        List<String> denyFriendCircle1 = privacyList.getDeniedSelranoIds(0, getLoginConfig().getUsername(), 1);
        if (denyFriendCircle1 != null) {
            if (denyFriendCircle1.contains(StringUtil.getUserPart(friendJid))) {
                dontLookTheirsSwitch.setChecked(true);
            } else {
                dontLookTheirsSwitch.setChecked(false);
            }
        }
        // The switch shows checked when isPullback is false, which addToBlacklist treats as
        // already blacklisted. For example, a friend with isPullback false gets a checked switch,
        // while a non-friend always shows unchecked.
        boolean isBlack = rosterManager.isPullback(friendJid);
        if (isFriend) {
            if (isBlack) {
                blacklistSwitch.setChecked(false);
            } else {
                blacklistSwitch.setChecked(true);
            }
        } else {
            blacklistSwitch.setChecked(false);
        }
        fillingValues = false;
    }

    public final void setListeners() {
        remarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    // Only mutual contacts may get a remark. The editor opens as SettingActivity
                    // type "5" with the current name, and its result arrives as request 3.
                    if (isFriend) {

                        String oldcontect = rosterManager.getDisplayName(friendJid);
                        Intent intent = new Intent();
                        intent.setClass(context, SettingActivity.class);
                        intent.putExtra("type", "5");
                        intent.putExtra("oldcontect", oldcontect);
                        startActivityForResult(intent, 3);
                    } else {
                        ToastUtil.show(context.getResources().getString(R.string.no_modify_name));
                    }
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        reportLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ClickTracer.onClickStart(arg0);
                try {
                    // Opens the report-reason screen for this chat id; no result is expected back.
                    Intent intent = new Intent();
                    intent.setClass(FriendInfoSettingActivity.this, ChooseReasonActivity.class);
                    intent.putExtra("chatid", friendJid);
                    intent.putExtra("from", from);
                    startActivity(intent);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        sendVCardLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ClickTracer.onClickStart(arg0);
                try {
                    // The card XML is handed to the forward screen as a one-item list. The chosen
                    // room comes back as request 100, where the card is built again and actually
                    // sent.
                    Intent intent = new Intent(context, RepeatMessageHasSearchActivity.class);
                    VcardMessage vcard = new VcardMessage();
                    vcard.setJid(friendJid);
                    vcard.setNickname(remarkView.getText().toString());
                    if (vCard != null) {
                        vcard.setNickname(vCard.getFirstName());
                        vcard.setSelranoId(vCard.getSelranoId());
                        vcard.setHeadUrl(vCard.getHeadType());
                    }
                    ArrayList<String> forwardList = new ArrayList<String>();
                    forwardList.add(vcard.toXml());
                    intent.putStringArrayListExtra("forwardMsgList", forwardList);
                    startActivityForResult(intent, 100);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        cantLookMyCircleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores the changes that initValue makes itself.
                if (fillingValues) return;
                // The dialog stays up until actionHandler handles the worker's message.
                showProgressDialog(context.getResources().getString(R.string.in_process));
                // Checked sends level 1 for this id on list 1 and then saves a local deny row.
                // Unchecked sends level 0 for the same id and list and then calls
                // countDeniedAccess. Either way the worker posts 1 or 0 to actionHandler, whose
                // initValue re-reads the local lists.
                if (isChecked) {
                    new Thread() {
                        @Override
                        public void run() {
                            ArrayList<String> selranoId = new ArrayList<String>();
                            selranoId.add(StringUtil.getUserPart(friendJid));
                            ArrayList<Integer> types = new ArrayList<Integer>();
                            ArrayList<Integer> levels = new ArrayList<Integer>();
                            // types, levels and selranoId must stay the same length; the loop adds
                            // one type and one level per id. Here that is one of each.
                            for (int i = 0; i < selranoId.size(); i++) {
                                types.add(1);
                                levels.add(1);
                            }
                            // The third argument names the list: 1 here, and 0 for the other
                            // switch. levels carry 1 when the switch was checked and 0 when it was
                            // unchecked.
                            boolean isSuc = friendApi.updatePrivacy(new AddressRequest(), getLoginConfig().getUsername(), 1, types, levels, selranoId);
                            if (isSuc) {
                                List<PagedItemInfo> datails = new ArrayList<PagedItemInfo>();
                                PagedItemInfo itemInfo = new PagedItemInfo();
                                // The stored row keeps the friend's user part in url and the
                                // logged-in user in title. Its level, 1, is the first argument
                                // initValue passes to getDeniedSelranoIds to find this list.
                                itemInfo.setUrl(StringUtil.getUserPart(friendJid));
                                itemInfo.setTitle(getLoginConfig().getUsername());
                                itemInfo.setCount(1);
                                itemInfo.setLevel(1);
                                datails.add(itemInfo);
                                // 更新数据库
                                privacyList.saveDeniedAccessInfo(datails);
                                // 通知句柄
                                actionHandler.sendEmptyMessage(1);
                            } else {
                                actionHandler.sendEmptyMessage(0);
                            }
                        }
                    }.start();
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            ArrayList<String> selranoId = new ArrayList<String>();
                            selranoId.add(StringUtil.getUserPart(friendJid));
                            ArrayList<Integer> types = new ArrayList<Integer>();
                            ArrayList<Integer> levels = new ArrayList<Integer>();
                            for (int i = 0; i < selranoId.size(); i++) {
                                types.add(1);
                                levels.add(0);
                            }
                            boolean isSuc = friendApi.updatePrivacy(new AddressRequest(), getLoginConfig().getUsername(), 1, types, levels, selranoId);
                            if (isSuc) {
                                // The local store changes only after the server agreed. A failure
                                // leaves the stored list as it was, so initValue puts the switch
                                // back.
                                privacyList.countDeniedAccess(1, 1, StringUtil.getUserPart(friendJid));
                                actionHandler.sendEmptyMessage(1);
                            } else {
                                actionHandler.sendEmptyMessage(0);
                            }
                        }
                    }.start();
                }
            }
        });
        dontLookTheirsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (fillingValues) return;
                showProgressDialog(context.getResources().getString(R.string.in_process));
                // Same flow as the switch above, but on list 0. It also hides or shows this
                // account through FriendCircleDao.
                if (isChecked) {
                    new Thread() {
                        @Override
                        public void run() {
                            ArrayList<String> selranoId = new ArrayList<String>();
                            selranoId.add(StringUtil.getUserPart(friendJid));
                            ArrayList<Integer> types = new ArrayList<Integer>();
                            ArrayList<Integer> levels = new ArrayList<Integer>();
                            for (int i = 0; i < selranoId.size(); i++) {
                                types.add(1);
                                levels.add(1);
                            }
                            boolean isSuc = friendApi.updatePrivacy(new AddressRequest(), getLoginConfig().getUsername(), 0, types, levels, selranoId);
                            if (isSuc) {
                                List<PagedItemInfo> datails = new ArrayList<PagedItemInfo>();
                                PagedItemInfo itemInfo = new PagedItemInfo();
                                itemInfo.setUrl(StringUtil.getUserPart(friendJid));
                                itemInfo.setTitle(getLoginConfig().getUsername());
                                itemInfo.setCount(1);
                                itemInfo.setLevel(0);
                                datails.add(itemInfo);
                                // 更新数据库
                                privacyList.saveDeniedAccessInfo(datails);
                                // The account is hidden in FriendCircleDao only after the server
                                // and the local list have taken the change.
                                FriendCircleDao.getInstance(context).hideAccount(friendJid);
                                // 通知句柄
                                actionHandler.sendEmptyMessage(1);
                            } else {
                                actionHandler.sendEmptyMessage(0);
                            }
                        }
                    }.start();
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            ArrayList<String> selranoId = new ArrayList<String>();
                            selranoId.add(StringUtil.getUserPart(friendJid));
                            ArrayList<Integer> types = new ArrayList<Integer>();
                            ArrayList<Integer> levels = new ArrayList<Integer>();
                            for (int i = 0; i < selranoId.size(); i++) {
                                types.add(1);
                                levels.add(0);
                            }

                            boolean isSuc = friendApi.updatePrivacy(new AddressRequest(), getLoginConfig().getUsername(), 0, types, levels, selranoId);
                            if (isSuc) {
                                privacyList.countDeniedAccess(1, 0, StringUtil.getUserPart(friendJid));
                                // Shows the account again, undoing the hide done when the switch
                                // was checked. addFriend makes the same call only when list 0 does
                                // not hold the friend.
                                FriendCircleDao.getInstance(context).showAccount(friendJid);
                                actionHandler.sendEmptyMessage(1);
                            } else {
                                actionHandler.sendEmptyMessage(0);
                            }
                        }
                    }.start();
                }
            }
        });
        blacklistSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked switch asks for blacklisting and an unchecked one asks to lift it. The
                // unchecked path is skipped once status holds DELETE_DEPARTMENT.
                if (fillingValues) return;
                if (isFriend) {
                    //拉入黑名单
                    if (isChecked) {

                        addToBlacklist(friendJid, remarkView.getText().toString());
                    } else {
                        if (!status.equals(DELETE_DEPARTMENT)) {
                            addFriend(friendJid, remarkView.getText().toString());
                        }
                    }
                } else {
                    // A non-friend gets a toast and message 0, whose initValue sets the switch
                    // back to unchecked.
                    ToastUtil.show("不是好友不能删除");
                    resultHandler.sendEmptyMessage(0);
                }
            }
        });
        // Runs once, with isFriend as initValue left it. Later changes to isFriend neither change
        // clickability nor add the delete listener.
        if (!isFriend) {
            blacklistSwitch.setClickable(false);
        } else {
            blacklistSwitch.setClickable(true);
        }
        if (isFriend) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.onClickStart(v);
                    try {
                        showDeleteConfirm();
                    } finally {
                        ClickTracer.onClickEnd();
                    }
                }
            });
        }

    }

    // 拉入黑名单
    public final void addToBlacklist(String jid, String remarkName) {
        // There are three outcomes. A public contact cannot be blacklisted, and message 3 resets
        // the switch. A false isPullback is reported as already blacklisted with message 0.
        // Otherwise the request goes to the server.
        if (ContacterManager.getInstance(context).hasPublicContact(jid)) {
            status = DELETE_DEPARTMENT;
            ToastUtil.show(getResources().getString(R.string.cant_sendToblack));
            resultHandler.sendEmptyMessage(3);
        } else if (!ContacterManager.getInstance(context).isPullback(jid)) {
            ToastUtil.show(getResources().getString(R.string.isalreadyinblack));
            resultHandler.sendEmptyMessage(0);
        } else {
            showProgressDialog(getResources().getString(R.string.blacklist_adding));
            if (SystemUtil.isNetworkConnected(context)) {
                // The local flag is set to 0 before the server request; a failed request sets it
                // back to 1.
                ContacterManager.getInstance(context).setPullback(jid, 0);
                new Thread(new Runnable() {
                    // The server identifies the friend by the user part of the JID, taken when the
                    // runnable is built.
                    String selranoId = StringUtil.getUserPart(jid);

                    @Override
                    public void run() {

                        if (networkApi != null) {
                            // On success, other screens learn of the change through a roster.added
                            // broadcast, and the account is hidden in the friend circle before
                            // message 1 toasts success.
                            boolean isOk = networkApi.addBlacklist(new AddressRequest(), selranoId, SelranoUtil.getLoginConfig(context).getUsername());
                            if (isOk) {

                                Intent intent = new Intent();
                                intent.setAction("roster.added");
                                AppContext.getLocalBroadcastManager().sendBroadcast(intent);

                                //删除朋友圈好友
                                FriendCircleDao.getInstance(context).hideAccount(jid);
                                resultHandler.sendEmptyMessage(1);
                            } else {
                                //提示拉黑失败
                                ContacterManager.getInstance(context).setPullback(jid, 1);
                                resultHandler.sendEmptyMessage(0);
                            }
                        }
                    }
                }).start();
            } else {
                // Without a network no request is made and the local flag is unchanged; message 0
                // reloads the views and so unchecks the switch again.
                ToastUtil.show(getResources().getString(R.string.io_exception));
                resultHandler.sendEmptyMessage(0);
            }
        }
    }

    // 移除黑名单
    public final void addFriend(String jid, String remarkName) {
        // Lifts the blacklist. The progress dialog opens first, and resultHandler closes it on
        // either outcome.
        showProgressDialog(context.getResources().getString(R.string.wait_for_moment));
        if (SystemUtil.isNetworkConnected(context)) {
            // The contact is looked up on the UI thread before the worker starts, and the worker
            // uses its JID.
            User user = ContacterManager.getInstance(context).getPrivateContact(jid);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String selranoId = StringUtil.getUserPart(user.getJid());
                    boolean isOk = false;
                    if (networkApi != null) {
                        isOk = networkApi.removeBlacklist(new AddressRequest(), getLoginConfig().getUsername(), selranoId);
                    }

                    if (isOk) {
                        // Success is shown before the local updates. The roster.updated broadcast
                        // from notifyRosterUpdated then makes the receiver call initValue, if this
                        // screen is still resumed.
                        resultHandler.sendEmptyMessage(2);
                        List<String> denyFriendCircle = privacyList.getDeniedSelranoIds(0, getLoginConfig().getUsername(), 1);
                        // The account is shown in the circle again only when list 0 does not still
                        // hide it; a null list counts as not hiding it.
                        if (denyFriendCircle == null || !denyFriendCircle.contains(StringUtil.getUserPart(friendJid))) {
                            FriendCircleDao friendCircleDao = FriendCircleDao.getInstance(context);
                            friendCircleDao.showAccount(friendJid);
                        }
                        // Setting the flag to 1 is what initValue later reads as not blacklisted.
                        ContacterManager.getInstance(context).setPullback(user.getJid(), 1);

                        notifyRosterUpdated(user);
                    } else {
                        resultHandler.sendEmptyMessage(0);
                    }
                }
            }).start();
        } else {
            ToastUtil.show(getResources().getString(R.string.check_connection));
            resultHandler.sendEmptyMessage(0);
        }
    }

    //更新openfire通讯录端的好友数据
    public int deleteRosterEntry(String jid) {
        // Returns -1 when there is no service connection or execute throws RemoteException, 1 when
        // execute returned true, and 0 when it returned false.
        int isSuc = -1;
        if (mConnection != null) {
            ContactBean contactBean = new ContactBean(ContactBean.ContactAction.delete);
            contactBean.setUserJid(jid);
            try {
                boolean flag = mConnection.execute(contactBean);
                isSuc = flag == true ? 1 : 0;
                //删除朋友圈好友
                FriendCircleDao.getInstance(context).hideAccount(jid);
                Logger.print(Log.DEBUG, "FriendInfoSettingActivity.removeSubscriber.flag = " + flag);
                // When the server call returned false, the contact is marked with has_changed = 1
                // and operation 5 is recorded in OfflineMessageDao, while the local chat and
                // contact data are kept.
                if (!flag) {
                    ContacterManager.getInstance(context).updatePrivateIntField("has_changed", 1, jid);
                    OfflineMessageDao.getInstance(context).saveOperation(jid, 5);
                }
                //如果openfire通讯录清除朋友成功后则此处清除本地数据
                if (flag) {
                    // On success the local chat messages and contact row are removed first, then
                    // the same operation 5 is recorded.
                    MessageDao.getInstance(context).deleteChatMessages(jid);
                    ContacterManager.getInstance(context).deleteContacterByJid(jid);
                    OfflineMessageDao.getInstance(context).saveOperation(jid, 5);
                    //刷新缓存
                    ContacterManager.getInstance(context);
                    // The static user cache is cleared as well, so lookups do not return the
                    // deleted user.
                    Map<String, User> userCache = ContacterManager.userCache;
                    if (userCache != null) {
                        userCache.remove(jid);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return isSuc;
    }

    //拉出黑名单通知通讯录及界面
    public final void notifyRosterUpdated(User user) {
        // Listeners of roster.updated, including this screen's receiver while it is resumed,
        // reload from local state.
        Intent intent = new Intent();
        intent.setAction("roster.updated");
        AppContext.getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Receives the privacy switch results. Both outcomes hide the dialog and call initValue, so a
     * failed change snaps the switch back to the stored value.
     */
    public Handler actionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgress();
            if (msg.what == 1) {
                initValue();
                ToastUtil.show(context.getResources().getString(R.string.action_success));
            } else {
                ToastUtil.show(context.getResources().getString(R.string.action_fail));
                initValue();
            }
        }

    };

    public final void showDeleteConfirm() {
        // Opens the confirm dialog. deleteConfirmListener runs the deletion and cancelListener
        // only closes the dialog.
        progressDialog.showAlertDialog("", getResources().getString(R.string.delete_user_confim), context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), deleteConfirmListener, cancelListener);
    }

    public DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            // The deletion runs in an AsyncTask because deleteRosterEntry makes a synchronous call
            // into the bound service and writes to several local stores.
            new AsyncTask<Void, Integer, Integer>() {
                @Override
                public void onPreExecute() {
                    // Closes the confirm dialog before the same helper shows the progress dialog.
                    progressDialog.dismiss();
                    showProgressDialog(getResources().getString(R.string.delete_doing_prompt));
                }

                @Override
                public Integer doInBackground(Void... arg0) {
                    Logger.print(Log.DEBUG, "mark ---------enterButtonDelUserListener---- doInBackground");
                    int isSuc = deleteRosterEntry(friendJid);
                    return isSuc;
                }

                @Override
                public void onPostExecute(Integer isDelected) {
                    super.onPostExecute(isDelected);
                    Logger.print(Log.DEBUG, "mark ---------enterButtonDelUserListener---- onPostExecute" + isDelected);
                    hideProgress();
                    // Both 0 and 1 count as deleted, since deleteRosterEntry recorded operation 5
                    // in either case. Only -1, meaning no service or a remote failure, shows the
                    // failure toast and keeps the screen open.
                    if (isDelected == 0 || isDelected == 1) {
                        // The friend's profile screen is closed too, and roster.deleted is
                        // broadcast to other listeners before this screen finishes.
                        if (FriendInfoActivity.getInstance() != null) {
                            FriendInfoActivity.getInstance().finish();
                        }
                        Intent intent = new Intent();
                        intent.setAction("roster.deleted");
                        AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                        finish();
                    } else {
                        ToastUtil.show("连线失败，不能删除！");
                    }
                }
            }.execute();
        }
    };

    public final void hideProgress() {
        // Every handler path calls this, and it closes whatever the shared DialogHelper is
        // showing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    // 取消删除对话框的监听
    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            progressDialog.dismiss();
        }
    };

    public final void showProgressDialog(String prompt) {
        // All progress prompts use the shared DialogHelper, so a later prompt replaces the earlier
        // one and one hideProgress call closes it.
        progressDialog.showProgressDialogWithKey("", prompt, null, false);
    }

    /**
     * Renames the contact through the service, with the name XML-escaped; the remark view is not
     * changed here. With no connection, or on a RemoteException, the result stays false.
     */
    public void updateNickname(final User user, final String nickname) {
        showProgressDialog(getResources().getString(R.string.modifing));
        new Thread() {
            @Override
            public void run() {
                boolean isOk = false;
                if (mConnection != null) {
                    ContactBean contactBean = new ContactBean(ContactBean.ContactAction.changeContactName);
                    contactBean.setContactName(StringUtils.escapeForXML(nickname));
                    contactBean.setUserJid(user.getJid());
                    try {
                        isOk = mConnection.execute(contactBean);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                final boolean finalOk = isOk;
                // The Thread object is used only as a Runnable. runOnUiThread runs its run method
                // on the UI thread, and the thread is never started.
                runOnUiThread(new Thread() {
                    @Override
                    public void run() {
                        hideProgress();
                        // Failure shows the shared connection-failed text; only a successful
                        // rename sets the static FriendsCircleActivity.bChange flag.
                        if (!finalOk) {
                            ToastUtil.show(AppConstant.connectionFailedText);
                        } else {
                            FriendsCircleActivity.bChange = true;
                        }
                    }
                });
            }
        }.start();
    }
}
