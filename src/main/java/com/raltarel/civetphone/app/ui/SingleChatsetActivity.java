/*
 * Settings screen for one chat, keyed by the friend JID taken from the launching intent. onCreate
 * gets the DAO, then parserIntent loads or creates the stored conference settings and fills the
 * member grid data, and only then is the grid adapter built. onResume reloads the settings into
 * the two switches and only afterwards sets canModify. The notify switch saves through
 * saveSetting, which runs a SettingUpdateThread and later gets a dismiss or revert runnable back
 * on the UI thread. The top switch writes its value straight to the DAO. The delete dialog clears
 * the stored history, leaves a single system placeholder message and closes the screen.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.service.openfire.ContactBean.ContactAction;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.view.widget.NoScrollGridView;

import app.gallery.ChatUserAdapter;
import app.dialog.DialogHelper;
import logging.Logger;
import app.model2.ConferenceInfo2;
import app.model2.SortableEntry;
import app.model2.SortableItem;
import app.store.ConferenceDao;
import app.store.ContacterManager;
import app.store.GroupInfoDao;
import app.store.MessageDao;
import app.store.NoticeManager;
import util.DateUtil;
import util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import trace.ClickTracer;

public class SingleChatsetActivity extends BaseActivity {

    /**
     * Set in onCreate and handed out through getInstance; cleared in onDestroy.
     */
    public static SingleChatsetActivity instance;

    public static SingleChatsetActivity getInstance() {
        return instance;
    }

    /**最顶*/
    public Switch topSwitch;

    public RelativeLayout backgroundLayout;

    public RelativeLayout exitLayout;

    public RelativeLayout reportLayout;

    public RelativeLayout groupLayout;

    /**推送消息是否通知*/
    public Switch notifySwitch;

    public ConferenceDao dbManager;

    public ConferenceInfo2 conferenceInfo;

    public String friendJid;

    public RelativeLayout findContactLayout;

    public List<SortableItem> contactList = new ArrayList<SortableItem>();

    public NoScrollGridView chatPeopleGrid;

    public ChatUserAdapter memberAdapter;

    public ArrayList<String> jidList = new ArrayList<String>();

    public DialogHelper progressDialog;

    /**
     * Passed to ChooseReasonActivity as the "from" extra when the report row is tapped.
     */
    public int reportSource = 1;

    /**是否可以改变状态*/
    public boolean canModify = false;

    /**
     * Opens CollectionActivity for this chat. It passes the JID as "roomId" and "singlechatset" as
     * the calling screen.
     */
    public void chatCollect(View view) {
        Intent intent = new Intent(context, CollectionActivity.class);
        intent.putExtra("fromactivity", "singlechatset");
        intent.putExtra("roomId", friendJid);
        startActivity(intent);
    }

    /**
     * Opens ChatMediaGridActivity for this chat, passing the JID as "roomId".
     */
    public void chatImage(View view) {
        Intent intent = new Intent(context, ChatMediaGridActivity.class);
        intent.putExtra("roomId", friendJid);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_chatset);
        initTopBar(getResources().getString(R.string.singlechat_set));
        // Set before the activity is registered in activityMap, so both point at the same object.
        instance = this;
        progressDialog = new DialogHelper(this);
        activityMap.put("singlechatset", instance);

        // Must be set before parserIntent, which reads and writes through dbManager.
        dbManager = ConferenceDao.getInstance(context);

        // Fills friendJid, jidList and contactList, which the grid adapter created below is given.
        parserIntent();

        backgroundLayout = (RelativeLayout) findViewById(R.id.setbackground);
        exitLayout = (RelativeLayout) findViewById(R.id.singlechatexit);
        reportLayout = (RelativeLayout) findViewById(R.id.singlereport);
        groupLayout = (RelativeLayout) findViewById(R.id.savetogroup);

        backgroundLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click handler brackets its work with ClickTracer, and the finally block
                // makes sure exit runs even if starting the activity throws.
                ClickTracer.enter(v);
                try {
                    Intent intent = new Intent(SingleChatsetActivity.this, ChatBackGroundActivity.class);
                    intent.putExtra("chatid", friendJid);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                } finally {
                    ClickTracer.exit();
                }
            }
        });

        exitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickTracer.enter(v);
                try {
                    showDeleteDialog();
                } finally {
                    ClickTracer.exit();
                }
            }
        });

        reportLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickTracer.enter(v);
                try {
                    Intent intent = new Intent(SingleChatsetActivity.this, ChooseReasonActivity.class);
                    intent.putExtra("chatid", friendJid);
                    intent.putExtra("from", reportSource);
                    startActivity(intent);
                } finally {
                    ClickTracer.exit();
                }
            }
        });

        groupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickTracer.enter(v);
                try {
                    Intent intent = new Intent();
                    intent.putExtra("friendJID", friendJid);
                    intent.putExtra("from", "GroupChatSettingActivity");
                    intent.setClass(context, FriendsCircleGroupDetailActivity.class);

                    // Picks a default group name that is not already in use. It tries the base
                    // "unnamed" string, then base+1, base+2 and so on. For example, if the base
                    // and base+1 are taken, the result is base+2. When i reaches 1000 the loop
                    // stops with base+999 without checking that name.
                    List<String> gnamelist = GroupInfoDao.getInstance(context).getGroupNames();
                    String name = context.getResources().getString(R.string.unnamed);
                    int i = 1;
                    // 找一个未被占用的默认分组名，最多尝试到 1000
                    while (true) {
                        if (!gnamelist.contains(name)) {
                            break;
                        }
                        name = context.getResources().getString(R.string.unnamed) + (i++);
                        if(i >= 1000) {
                        	break;
                        }
                    }

                    // The chat subject is used when it is not empty; otherwise the generated name
                    // is used.
                    intent.putExtra("groupname", !conferenceInfo.getSubject().equals("") ? conferenceInfo.getSubject() : name);
                    startActivity(intent);
                } finally {
                    ClickTracer.exit();
                }
            }
        });

        topSwitch = (Switch) findViewById(R.id.sendtop);

        notifySwitch = (Switch) findViewById(R.id.getmessage);

        // Each toggle writes set_to_top to the DAO straight away. It makes no remote call, does
        // not check canModify and does not update conferenceInfo.
        topSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    int variable = 1;
                    dbManager.updateConfIntColumn("set_to_top", variable, friendJid);
                } else {
                    int variable = 0;
                    dbManager.updateConfIntColumn("set_to_top", variable, friendJid);
                }
            }
        });

        // Maps checked to 1 and unchecked to 0, then sends the change through saveSetting so the
        // server is updated first.
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int s;
                if (isChecked) {
                    s = 1;
                } else {
                    s = 0;
                }
                saveSetting(ContactAction.notification, s, notifySwitch);
            }
        });

        chatPeopleGrid = (NoScrollGridView) findViewById(R.id.chatpeople);
        memberAdapter = new ChatUserAdapter(this, contactList, jidList, 0, "single", getLoginConfig(), friendJid);
        chatPeopleGrid.setAdapter(memberAdapter);

        chatPeopleGrid.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the finger lifts, the adapter is put back into "normal" mode and redrawn.
                // Returning false leaves the touch for the grid's own handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Logger.log(Log.DEBUG, "touch pos=========" + event.getX() + " ," + event.getY());
                    ChatUserAdapter.setMode("normal");
                    memberAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });

        findContactLayout = (RelativeLayout) findViewById(R.id.findcontect);
        findContactLayout.setOnClickListener(searchClickListener);
    }

    @Override
    public void onDestroy() {
        // A newer instance may already have replaced the static reference in its onCreate, so the
        // static and the map entry are cleared only if they still point to this instance.
        if (instance == this) {
            instance = null;
            activityMap.remove("singlechatset");
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Logger.log(Log.DEBUG, "kal --------------- friendJID "+friendJid);
        // Re-read on every resume so changes stored elsewhere show up. If it is null, both
        // switches keep their current state.
        conferenceInfo = dbManager.getConfInfo(friendJid);
        Logger.log(Log.DEBUG, "kal --------------- conferenceInfo "+conferenceInfo);
        if (conferenceInfo != null) {
            // A value of 1 means on; any other value turns the switch off.
            if (conferenceInfo.getToTop() == 1) {
                topSwitch.setChecked(true);
            } else {
                topSwitch.setChecked(false);
            }

            if (conferenceInfo.getHasNotification() == 1) {
                notifySwitch.setChecked(true);
            } else {
                notifySwitch.setChecked(false);
            }
        }
        super.onResume();
        // Set only after the switch updates above, so those updates do not start a save on the
        // first resume.
        canModify = true;
    }

    @Override
    public void parserIntent() {
        // Without extras, friendJid keeps its earlier value and is still used below.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            friendJid = extras.getString("friendJID");
            extras.getBoolean("isvCard");
        }
        jidList.add(friendJid);
        // With no stored record, a default one is created and saved: not pinned, notifications on,
        // empty background.
        if (dbManager.confExists(friendJid)) {
            conferenceInfo = dbManager.getConfInfo(friendJid);
        } else {
            conferenceInfo = new ConferenceInfo2();
            conferenceInfo.setId(friendJid);
            conferenceInfo.setToTop(0);

            conferenceInfo.setHasNotification(1);
            conferenceInfo.setChatBg("");
            dbManager.updateConfSettings(conferenceInfo);
        }

        // The first grid cell is the friend. It is labelled with the contact display name, or with
        // the user part of the JID when that name is null or empty.
        SortableItem sortableentry = new SortableItem();
        sortableentry.setId(friendJid);
        String nickname = ContacterManager.getInstance(context).getDisplayName(friendJid);
        if (nickname != null && nickname.length() > 0) {
            sortableentry.setName(nickname);
        } else {
            sortableentry.setName(StringUtil.getUserPart(friendJid));
        }
        contactList.add(sortableentry);

        // A second cell with the fixed id "adduser" and the add label.
        SortableItem sortableentry1 = new SortableItem();
        sortableentry1.setId("adduser");
        sortableentry1.setName(context.getResources().getString(R.string.add));
        contactList.add(sortableentry1);
    }

    /**
     * When canModify is false, this does nothing: no dialog is shown and no thread is started.
     * Otherwise it shows the progress dialog and starts the worker, which later posts either a
     * dismiss or a revert back on the view. For example, turning notifications off sends status 0,
     * and if that fails the switch is set back to checked.
     */
    public final void saveSetting(final ContactAction action, final int status, final View view) {
        if(canModify) {
            showProgressDialog(getResources().getString(R.string.modifing));
            Thread th = new SettingUpdateThread(this, action, status, view);
            th.start();
        }
    }

    public final void showDeleteDialog() {
        progressDialog.showAlertDialog("", getResources().getString(R.string.delete_chat_history), context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), deleteConfirmListener, dismissListener);
    }

    public DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        	// Read before the delete below, because its note becomes the sender field of the
        	// placeholder message.
        	SortableEntry record = MessageDao.getInstance(context).getLastRecord(friendJid);
        	MessageDao.getInstance(context).deleteRecords(friendJid);
            NoticeManager.getInstance(context).countBySender(friendJid);
            
            // Replaces the deleted history with one system message that has state -1 and empty
            // content. Its sender is the last record's note when that note is not empty, and the
            // current timestamp otherwise.
            IMMessage message = new IMMessage();
            message.setState(-1);
            message.setReceiver(friendJid);
            message.setPhoneticName(StringUtil.getPathRoot(friendJid));
            message.setNickname("system");
            message.setAlias("system");
            message.setContent("");
            message.setSender(record != null && !TextUtils.isEmpty(record.getNote()) ? record.getNote() : DateUtil.currentTimestamp());

            MessageDao.getInstance(context).insertMessage(message);
            // Clears the messages shown in an open ChatActivity so they match the emptied store.
            if (ChatActivity.getInstance() != null) {
                ChatActivity.getInstance().removeAllDisplayMessage();
            }
            // Removes the map entry here as well, before finish. onDestroy removes it only while
            // instance is still this activity.
            activityMap.remove("singlechatset");
            SingleChatsetActivity.this.finish();
        }
    };

    public DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            progressDialog.dismiss();
        }
    };

    // 搜索聊天记录
    public View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.enter(v);
            try {
                Intent intent = new Intent();
                intent.setClass(SingleChatsetActivity.this, SearchMessageActivity.class);
                intent.putExtra("chatJID", friendJid);
                startActivity(intent);
            } finally {
                ClickTracer.exit();
            }
        }
    };
    
    /**
     * Called from the posted result runnables and from the back-key handler; the null check covers
     * calls made before onCreate sets the helper.
     */
    public final void dismissProgressDialog() {
    	if(progressDialog != null) {
    		progressDialog.dismiss();
    	}
    }
    
    /**
     * The back key closes the dialog and consumes the event, and all other keys are passed on.
     * Closing the dialog does not stop a running SettingUpdateThread, which still posts its
     * result.
     */
    public final void showProgressDialog(String msg) {
    	progressDialog.showProgressDialogWithKey("",  msg, new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismissProgressDialog();
					Logger.log(Log.DEBUG, "finish===========================");
					return true;
				}

				return false;
			}
		}, true);
    }
}
