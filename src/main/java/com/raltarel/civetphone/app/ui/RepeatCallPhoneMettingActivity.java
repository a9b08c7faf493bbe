/*
 * Runs a phone-conference screen that, depending on the "isCreate" extra, re-dials a stored
 * conference, queries one in progress, or creates a new one from the invited users and phone
 * numbers in the intent. Every server call through FormApi runs on a new thread and posts its
 * result as a Message to mainHandler or stateHandler, which then change the shared members list,
 * refresh the adapter and start the chronometer on the main thread. Status changes and close
 * notices arrive as local broadcasts handled by StatusReceiver. onCreate must set up hostContext,
 * myPhone, progressDialog, the timer and readyCallLayout before handleIntent runs, because
 * handleIntent and the handlers use them all.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy;
import com.raltarel.civetphone.model.bean.MeetingStatus;
import com.raltarel.view.widget.ContactChooseView;
import app.util.ToastUtil;

import app.adapter2.PhoneMeetingAdapter;
import api.bridge.FormApi;
import app.api.DefaultResultListener;
import app.dialog.DialogHelper;
import logging.Logger;
import app.model2.ConferenceParticipant;
import app.model2.Contacts;
import app.model2.MeetingResult;
import app.model2.PhoneConference;
import app.store.ContactDao;
import app.store.NotificationHelper;
import app.store.PhoneConferenceManager;
import trace.ClickTracer;
import util.ChooseDialog;
import app.util.SelranoUtil;
import util.StringUtil;
import app.ui.view.AlertDialogView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RepeatCallPhoneMettingActivity extends BaseActivity {

    /**
     * Expands or collapses the pop-up area of the tapped member row and toggles which jid the
     * adapter treats as selected. Clicking the row that is already selected collapses it and
     * clears the selection. Any other row expands and becomes the selection.
     */
    @SuppressLint("NewApi")
    public View.OnClickListener showPopClickListener = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                // The row's tag holds the member's jid, but participants are stored by user part
                // only, so the search below compares against the user part. If several names
                // match, the last match wins.
                clickedJid = (String) v.getTag();
                int idx = -1;
                for (int i = 0; i < members.size(); i++) {
                    if (members.get(i).getParticipantName().equals(StringUtil.getUserPart(clickedJid))) {
                        idx = i;
                    }
                }
                // ListView children exist only for visible rows, so the absolute index is shifted
                // by the first visible position. For example, member 7 with first visible position
                // 5 maps to child 2. When no member matched, idx is -1 and the shifted index is
                // out of range. That case, like a row scrolled off screen, gives null, and the
                // method returns before the selection changes.
                View row = memberList.getChildAt((idx - memberList.getFirstVisiblePosition()));
                if (row == null) {
                    return;
                }
                View layout = row.findViewById(R.id.pop_layout);
                layout.setVisibility(View.VISIBLE);

                String selected = memberAdapter.getSelectedJid();
                if (selected != null && selected.equals(clickedJid)) {
                    // Pivot values of 1 relative to self anchor the scale at the right edge. Only
                    // the x scale changes, so this shrinks the area from full width (1) to nothing
                    // (0) toward that edge. The else branch below grows it from 0 to 1.
                    ScaleAnimation sa = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
                    sa.setDuration(800);
                    layout.setAnimation(sa);
                } else {
                    ScaleAnimation sa = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
                    sa.setDuration(800);
                    layout.setAnimation(sa);
                }
                if (selected != null && selected.equals(clickedJid)) {
                    memberAdapter.setSelectedJid(null);
                } else {
                    memberAdapter.setSelectedJid(clickedJid);
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
     * Clears any row selection, refuses to kick the current user, and otherwise asks for
     * confirmation. The actual kick runs in kickConfirmListener, which reads the clickedJid stored
     * here.
     */
    @SuppressLint("NewApi")
    public View.OnClickListener kickClickListener = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                popupDialog = null;
                clickedJid = (String) v.getTag();
                memberAdapter.setSelectedJid(null);

                // myPhone is the full jid built in onCreate from the login username and domain, so
                // the comparison works only when the tag also carries the domain.
                if (clickedJid.equals(myPhone)) {
                    ToastUtil.show(hostContext.getResources().getString(R.string.no_kick_myself));
                } else {

                    progressDialog.showConfirmDialog(
                            "",
                            hostContext.getResources()
                                    .getString(R.string.kick_out_meeting),
                            hostContext.getResources().getString(
                                    R.string.cancel),
                            hostContext.getResources().getString(
                                    R.string.confirm), kickConfirmListener,
                            kickCancelListener);
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
     * Locates the participant for clickedJid and stores it in delParticipant so mainHandler's what
     * 3 branch can remove it. A participant whose status is already terminal is not sent to the
     * server. Instead a "200" is posted directly, so the row is simply dropped locally. If no
     * participant matches, isCanKick stays true and the server is still asked to kick clickedJid.
     */
    public android.content.DialogInterface.OnClickListener kickConfirmListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            progressDialog.dismiss();
            showProgressDialog(hostContext.getResources().getString(R.string.in_kicking));
            Logger.log(Log.DEBUG, "kai  kiccMemberOnClickListener    clicked_jid     " + clickedJid);
            boolean isCanKick = true;
            // Reset before the search so that a participant found by an earlier kick is not
            // removed when the current jid matches nobody.
            delParticipant = null;
            for (ConferenceParticipant participant : members) {
                if (participant.getParticipantName().equals(StringUtil.getUserPart(clickedJid))) {
                    delParticipant = participant;


                    // A String switch compares with equals. Each of these statuses makes the
                    // member unkickable, while any other value, such as "init", "ringing" or
                    // "connected", falls through to default and keeps isCanKick true.
                    switch (participant.getStatus()) {
                        case "disconnected":
                        case "hangup":
                        case "cannotcall":
                        case "over":
                        case "noanswer":
                        case "nophones":
                        case "deleted":
                            isCanKick = false;
                            break;
                        default:
                            break;
                    }
                }
            }

            if (isCanKick) {
                new Thread() {
                    @Override
                    public void run() {
                        FormApi formApi = new FormApi(hostContext);
                        // This blocking call runs off the main thread. Its raw string reply goes
                        // to mainHandler, which treats only "200" as success and otherwise shows
                        // the kick-failed toast.
                        String xml = formApi.kickMemberContactMetting(new DefaultResultListener(), mettingID, clickedJid);
                        Message msg = new Message();
                        msg.obj = xml;
                        msg.what = 3;
                        mainHandler.sendMessage(msg);
                        super.run();
                    }
                }.start();
            } else {
                Message msg = new Message();
                msg.obj = "200";
                msg.what = 3;
                mainHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Closes the confirmation dialog without changing clickedJid or any member.
     */
    public android.content.DialogInterface.OnClickListener kickCancelListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            progressDialog.dismiss();
        }
    };



    /**
     * Returns true when no member of appContext.members is still connected or ringing. A member
     * with no MeetingStatus entry counts as closed. With three members where one is ringing,
     * totalcount reaches 2, not 3, so the result is false. An empty members set gives 0 == 0 and
     * returns true.
     */
    public boolean isColsed()
    {
        boolean result=false;
        int totalcount=0;
        for (String key : this.appContext.members) {
            MeetingStatus memberStatus =  this.appContext.memberstate.get(key);
            if (memberStatus!=null)
            {
                if (memberStatus.getStatus()!=MeetingStatus.CallState.connected && memberStatus.getStatus()!=MeetingStatus.CallState.ringing)
                {
                    totalcount++;
                }
            }
            else
            {
                totalcount++;
            }
        }
        if (totalcount==this.appContext.members.size())
        {
            result=true;
        }
        return result;
    }

    /**
     * Internal users to invite, read from the "invited_users" extra. It is set to an empty list
     * when the extra is missing, and createMeeting sends it with members_phone.
     */
    public List<String> invitedUsers;
    public List<String> members_phone;

    /**
     * Holds the logged-in user's full jid, not a phone number. It is compared with clicked row
     * tags and used as the owner key in the local store and in memberstate.
     */
    public String myPhone;

    public ListView memberList; // 与会成员列表
    public PhoneMeetingAdapter memberAdapter;
    /**
     * Backing data for memberAdapter. It is changed only on the main thread, by the handlers and
     * StatusReceiver, each time followed by notifyDataSetChanged.
     */
    public List<ConferenceParticipant> members = new ArrayList<ConferenceParticipant>(); // 与会成员
    public ConferenceParticipant delParticipant;
    /**
     * Set by onActivityResult and read again by mainHandler's what 1 branch to build the new
     * participant rows once the add request succeeds.
     */
    public List<String> selectedUsers; // 选择的用户
    public List<String> selectedPhones; // 手机号码


    /**
     * Comes from the "phoneconference" extra for the repeat-call and query paths.
     * queryMeetingState overwrites it with the server's reply, which may be null.
     */
    public PhoneConference conference;
    /**
     * Filled by createMeeting's worker thread from the local store after a successful create.
     * stateHandler copies it into members.
     */
    public List<ConferenceParticipant> serverMembers;

    public Context hostContext;
    public Button bottomButton;// 下部按钮
    public ImageButton addContactButton; // 添加联系人方式按钮
    public DialogHelper progressDialog;
    public ChooseDialog selectDialog;
    /**
     * The jid of the most recently tapped row, shared by the row listeners. The kick confirmation,
     * the mute toggle and the re-invite threads all read whatever value was stored last.
     */
    public String clickedJid;
    /**
     * Limits how many members may be active at once, counting statuses init, ringing and
     * connected. onCreate sets it to 15 for login types 1 and 2 and to 5 for every other type.
     */
    public int maxMembers;

    public RelativeLayout readyCallLayout;
    /**
     * Both are static, so they belong to the class rather than to one activity instance. baseTime
     * records the elapsedRealtime at which the current meeting's timer started.
     */
    public static Chronometer timer;
    public static long baseTime;

    /**
     * Receives the results of the worker threads by what code: 0 is the repeat-call reply, 1 the
     * add-members reply, 2 the meeting end, 3 the kick reply, 4 the owner-phone update and 5 a
     * single re-invite.
     */
    public Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message first closes any progress dialog, including codes whose action never
            // opened one. dismissProgressDialog tolerates a null dialog after onDestroy.
            dismissProgressDialog();
            // For a repeat call, success adopts the server's meeting id, shows the stored
            // conference's participants and starts the timer at zero. It also saves the conference
            // locally under that id.
            if (msg.what == 0) {
                MeetingResult result = (MeetingResult) msg.obj;
                // 创建会议
                if (result != null && result.getResult().equals("200")) {
                    mettingID = result.getMeetingId();
                    members.addAll(conference.getParticipants());
                    if (memberAdapter != null) {
                        memberAdapter.notifyDataSetChanged();
                    }
                    // Using the current elapsedRealtime as the base makes the chronometer show
                    // 00:00 and count up from this moment.
                    baseTime = SystemClock.elapsedRealtime();
                    timer.setBase(baseTime);
                    timer.start();
                    PhoneConferenceManager.getInstance(appContext).insertPhoneConference(mettingID, conference);
                } else if (result != null && result.getResult().equals("-2")) {
                    // 本人无手机。 获取手机号码
                    String ownerJid = StringUtil.addDomain(SelranoUtil.getLoginConfig(hostContext).getUsername(), SelranoUtil.getLoginConfig(hostContext).getDomain());
                    List<Contacts> list = ContactDao.getInstance(hostContext).getContactsByJid(ownerJid);
                    // The chooser lists the user's own contacts. Its "other" action opens a text
                    // entry for a typed number, and normalSubmit uses the picked contact to call
                    // createMeeting, which sends a fresh create request rather than another repeat
                    // call.
                    mmv = new ContactChooseView(hostContext, list, contactClickListener, new ActionClickListener("onclick_else"));
                    selectDialog = null;
                    selectDialog = new ChooseDialog(RepeatCallPhoneMettingActivity.this);
                    selectDialog.showChooseDialog(hostContext.getResources().getString(R.string.telephone_occupied), mmv,
                            new ActionClickListener("normalSubmit"), cancelMeetingClickListener, false);
                } else if (result != null && result.getResult().equals("-3")) {
                    // 本人无手机。 没有可选手机号码
                    ToastUtil.show(hostContext.getResources().getString(R.string.telephone_occupied));
                    finish();
                } else {
                    // A null result or any code other than 200, -2 or -3 clears the
                    // application-wide member state before leaving, so a later screen does not see
                    // stale entries.
                    appContext.memberstate.clear();
                    appContext.members.clear();
                    ToastUtil.show(hostContext.getResources().getString(R.string.exception_error));
                    finish();
                }

            } else if (msg.what == 1) {
                // Runs after the add request from onActivityResult. On "200" it builds init rows
                // for the picked users, then for the picked phones (partner type 1), then for each
                // typed number in mobileContact (partner type 2). These rows are merged into
                // members.
                MeetingResult result = (MeetingResult) msg.obj;
                // 追加人员
                if (result != null && result.getResult().equals("200")) {
                    List<ConferenceParticipant> persons = new ArrayList<ConferenceParticipant>();
                    for (int i = 0; i < selectedUsers.size(); i++) {
                        ConferenceParticipant p = new ConferenceParticipant();
                        p.setParticipantName(StringUtil.getUserPart(selectedUsers.get(i)));
                        p.setStatus("init");
                        persons.add(p);
                    }
                    if (selectedPhones != null) {
                        for (String muser : selectedPhones) {
                            ConferenceParticipant p = new ConferenceParticipant();
                            p.setParticipantName(muser);
                            p.setStatus("init");
                            p.setPartnerType(1);
                            persons.add(p);
                        }
                    }
                    if (appContext.mobileContact.size() > 0) {
                        Iterator mobileiterator = appContext.mobileContact.keySet().iterator();
                        while (mobileiterator.hasNext()) {
                            String key = (String) mobileiterator.next();
                            Logger.log(Log.DEBUG, "repeatcallphonemetting  key-->" + key);
                            ConferenceParticipant p = new ConferenceParticipant();
                            p.setParticipantName(key);
                            p.setStatus("init");
                            p.setPartnerType(2);
                            persons.add(p);
                        }
                    }
                    // nameList is taken once, before the merge, so only names already in members
                    // count as matches. For members [a, b] and persons [b, c], b is reset to
                    // "init" and c is appended.
                    List<String> nameList = new ArrayList<String>();
                    for (int i = 0; i < members.size(); i++) {
                        nameList.add(members.get(i).getParticipantName());
                    }
                    for (int i = 0; i < persons.size(); i++) {
                        int index = nameList.indexOf(persons.get(i).getParticipantName());
                        if (index == -1) {
                            members.add(persons.get(i));
                        } else {
                            members.get(index).setStatus("init");
                        }
                    }

                    if (memberAdapter!=null) {
                        memberAdapter.notifyDataSetChanged();
                    }

                } else {
                    ToastUtil.show(hostContext.getResources().getString(R.string.add_fail));
                }
            } else if (msg.what == 2) {
                // Handles the meeting end, posted by cancleMeetting whatever the server said and
                // by StatusReceiver on a close broadcast. It cancels the meeting notification and
                // closes the screen.
                phoneContactMap.clear();
                NotificationManager ifManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
                // The notification id is the ordinal of the phonemetting constant, the same id
                // cancelled in onCreate and onActivityResult.
                ifManager.cancel(NotificationHelper.NotificationType.phonemetting.ordinal());
                finish();

            } else if (msg.what == 3) {
                // Putting the constant first keeps a null reply from throwing. Only "200" removes
                // delParticipant, the row chosen in kickConfirmListener.
                if ("200".equals(msg.obj)) {
                    members.remove(delParticipant);
                    memberAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(hostContext.getResources().getString(R.string.kickout_fail));
                }
            } else if (msg.what == 4) {
                // The reply to updatePhone. On success the owner's memberstate entry is dropped so
                // the adapter no longer shows the previous call state for that jid.
                if ("200".equals(msg.obj)) {
                    appContext.memberstate.remove(myPhone);
                    memberAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(hostContext.getResources().getString(R.string.modify_call_fail));
                }
            } else if (msg.what == 5) {
                // The re-invite reply is not inspected here. The list is only redrawn, and status
                // changes come later through StatusReceiver.
                memberAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Stays null until a create or repeat-call reply succeeds, or until a query supplies it. The
     * kick, end and add calls and StatusReceiver's conference filter all use it.
     */
    public String mettingID;
    public StatusReceiver statusReceiver;
    public boolean meetingCreating = false;
    /**
     * Fires 3 seconds after handleIntent starts a create or repeat call. If no server reply has
     * arrived by then (meetingCreating still false), it shows a progress dialog that the reply
     * handler will dismiss. If the reply came first, it only resets the flag. Either way the
     * ready-call overlay is hidden.
     */
    public Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (!meetingCreating) {
                    showProgressDialog(hostContext.getResources().getString(R.string.create_phone_meeting));
                } else {
                    meetingCreating = false;
                }
            }
            readyCallLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Receives the reply of createMeeting (what 0) and of queryMeetingState (what 1). Any other
     * code, such as the 2 that createMeeting posts when there is no own contact, shows an error
     * and closes the screen.
     */
    public Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            if (msg.what == 0) {
                MeetingResult result = (MeetingResult) msg.obj;
                // 创建会议
                if (result != null && result.getResult().equals("200")) {
                    mettingID = result.getMeetingId();
                    // Members are replaced and the timer started only when the local store
                    // returned participants. Otherwise the meeting id is kept but the list and
                    // timer stay as they were.
                    if (serverMembers != null && serverMembers.size() > 0) {
                        members.clear();
                        members.addAll(serverMembers);
                        if (memberAdapter != null) {
                            memberAdapter.notifyDataSetChanged();
                        }
                        baseTime = SystemClock.elapsedRealtime();
                        timer.setBase(baseTime);
                        timer.start();
                    }
                } else if (result != null && result.getResult().equals("-2")) {
                    // 本人无手机。 获取手机号码
                    String ownerJid = StringUtil.addDomain(SelranoUtil.getLoginConfig(hostContext).getUsername(), SelranoUtil.getLoginConfig(hostContext).getDomain());
                    List<Contacts> list = ContactDao.getInstance(hostContext).getContactsByJid(ownerJid);
                    mmv = new ContactChooseView(hostContext, list, contactClickListener, new ActionClickListener("onclick_else"));
                    selectDialog = null;
                    selectDialog = new ChooseDialog(RepeatCallPhoneMettingActivity.this);
                    selectDialog.showChooseDialog(hostContext.getResources().getString(R.string.telephone_occupied), mmv,
                            new ActionClickListener("normalSubmit"), cancelMeetingClickListener, false);
                } else if (result != null && result.getResult().equals("-3")) {
                    // 本人无手机。 没有可选手机号码
                    ToastUtil.show(hostContext.getResources().getString(R.string.telephone_occupied));
                    finish();
                } else {
                    // Unlike mainHandler's matching branch, this one closes without clearing
                    // appContext.members or memberstate.
                    finish();
                }

            } else if (msg.what == 1) {

                // If the query returned null, nothing is shown beyond the already dismissed
                // dialog. The reply's participants are appended to members rather than replacing
                // it.
                if (conference != null) {
                    mettingID = conference.getConferenceIdentifier();
                    members.addAll(conference.getParticipants());
                    if (memberAdapter != null) {
                        memberAdapter.notifyDataSetChanged();
                    }

                    // finish does not return from this method, so the timer below is still set for
                    // a conference that ended.
                    if (conference.getStatus().equals("close") || conference.getStatus().equals("interrupt")) {
                        ToastUtil.show(getResources().getString(R.string.conference_end));
                        finish();
                    }


                    // Backdates the chronometer so it shows the time since the server's creation
                    // time, parsed in the device's default time zone. A creation time 90 s ago
                    // gives diff 90000 and base = now - 90000, so the display starts at 01:30.
                    // Math.abs also turns a future time into a positive offset, and an unparsable
                    // time leaves the timer stopped.
                    String createTime = conference.getCreateTime();
                    Logger.log(Log.DEBUG, "xyz  phone createtime--->" + createTime);
                    long current = System.currentTimeMillis();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date crate = null;
                    try {
                        crate = format.parse(createTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (crate != null) {
                        long diff = Math.abs(crate.getTime() - current);
                        Logger.log(Log.DEBUG, "crate--->" + crate.getTime() + "    current--->" + current + "    difff--->" + diff);
                        timer.setBase(SystemClock.elapsedRealtime() - diff);
                        timer.start();
                    }
                }
            } else {
                ToastUtil.show(hostContext.getResources().getString(R.string.exception_error));
                finish();
            }
        }
    };

    /**
     * The cancel button of the typed-number entry. It closes the chooser and leaves the screen
     * without asking the server to end anything.
     */
    public View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                selectDialog.dismissAll();
                finish();
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
     * The chooser's cancel action after a "-2" reply. It clears the chosen contact and the
     * chooser, then ends the meeting. The what 2 message from cancleMeetting closes the screen.
     */
    public View.OnClickListener cancelMeetingClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                selectDialog.dismissAll();
                mmv.setCurrentContact(null);
                mmv = null;
                cancleMeetting();
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
     * The contact chooser currently on screen, replaced each time a chooser opens.
     * ActionClickListener reads its current contact for the normalSubmit and update_normalSubmit
     * actions.
     */
    public ContactChooseView mmv;
    public PopupDialog popupDialog;
    public View.OnClickListener contactClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                // Each chooser row keeps its Contacts object on the child view with id
                // contacttype. Selecting it and refreshing redraws the chooser with that contact
                // marked.
                Contacts c = (Contacts) v.findViewById(R.id.contacttype).getTag();
                mmv.setCurrentContact(c);
                mmv.refresh();
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };
    /**
     * Built by the "onclick_else" and "updateOwnerPhone" actions and read by the matching
     * "elseSubmit" and "update_elseSubmit" actions to get the typed number.
     */
    public AlertDialogView textEntryView;
    /**
     * Cleared when the meeting ends. The re-invite thread in memberClickListener declares its own
     * local map of the same name and does not touch this field.
     */
    public Map<String, ArrayList<String>> phoneContactMap = new HashMap<String, ArrayList<String>>();

    /**
     * Starts a new meeting from invitedUsers, members_phone and appContext.mobileContact on a
     * worker thread. On a "200" reply it records the meeting's members locally and reads them back
     * into serverMembers. The reply then goes to stateHandler as what 0, or what 2 when no own
     * contact is known.
     */
    public final void createMeeting() {
        new Thread() {
            public void run() {
                super.run();
                FormApi formApi = new FormApi(hostContext);
                MeetingResult result = null;

                if (appContext.myContact != null) {
                    Logger.log(Log.DEBUG, "xyz phone top mycantact---->" + appContext.myContact);
                    // A missing country code becomes a single space, which trim removes. For
                    // example, code null and number 5550100 give " 5550100", and "5550100" is
                    // sent. A code of "+1" gives "+15550100".
                    String myphone = (appContext.myContact.getCountryCode() == null ? " " : appContext.myContact.getCountryCode()) + appContext.myContact.getContactNum();
                    Logger.log(Log.DEBUG, "xyz phone mycantact---->" + myphone);
                    result = formApi.createContactMetting(new DefaultResultListener(), myPhone, myphone.trim(), invitedUsers, members_phone, appContext.mobileContact);
                    if (result != null && result.getResult().equals("200")) {
                        Logger.log(Log.DEBUG, "xyz call", "  create metting successful");
                        PhoneConferenceManager.getInstance(appContext).insertPhoneConferenceMembersNoMap(result.getMeetingId(), myPhone, myphone, invitedUsers, members_phone, appContext.mobileContact);

                        serverMembers = PhoneConferenceManager.getInstance(appContext).findDisplayParticipants(result.getMeetingId());
                        Logger.log(Log.DEBUG, "xyz call", "  create members--->" + serverMembers.size());
                    }
                    // Set before posting so that delayHandler, if it fires after the reply, skips
                    // showing the creating dialog.
                    meetingCreating = true;
                    Message msg = new Message();
                    msg.obj = result;
                    msg.what = 0;
                    stateHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    stateHandler.sendMessage(msg);
                }

            }
        }.start();
    }

    /**
     * Asks the server for the live state of the current conference and replaces conference with
     * the reply, which may be null. A non-null reply's status is written to the local store, and
     * stateHandler's what 1 branch then shows it.
     */
    public final void queryMeetingState() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormApi formApi = new FormApi(hostContext);
                conference = formApi.getConferenceStateInProgress(new DefaultResultListener(), conference.getConferenceIdentifier());
                if (conference != null) {
                    PhoneConferenceManager.getInstance(appContext).updateConferenceStatus(conference.getConferenceIdentifier(), conference.getStatus());
                }
                Message msg = new Message();
                msg.what = 1;
                stateHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Chooses the start-up path from the "isCreate" extra: 1 re-dials the stored conference, 2
     * queries a running one, and anything else creates a new meeting from the extras. init runs
     * last. Handler messages are handled on the main looper, which is still busy with onCreate, so
     * replies are processed only after the adapter exists.
     */
    public final void handleIntent() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // Bundle.getInt returns 0 for a missing key, so an intent without "isCreate" takes the
        // create-new-meeting branch.
        int type = bundle.getInt("isCreate");
        if (type == 1) {
            conference = (PhoneConference) bundle.getSerializable("phoneconference");
            readyCallLayout.setVisibility(View.VISIBLE);
            // Shows the ready-call overlay now and lets delayHandler hide it 3 seconds later, or
            // show a progress dialog if the server has not replied by then.
            delayHandler.sendEmptyMessageDelayed(0, 3000);
            createConferenceMeeting();
        } else if (type == 2) {
            conference = (PhoneConference) bundle.getSerializable("phoneconference");
            // 查询会议状态
            showProgressDialog(hostContext.getResources().getString(
                    R.string.select_state));
            queryMeetingState();
        } else {
            // Missing extras become empty lists so createMeeting and the local store always
            // receive non-null lists.
            if (intent.getStringArrayListExtra("invited_users") != null) {
                this.invitedUsers = intent.getStringArrayListExtra("invited_users");
            } else {
                this.invitedUsers = new ArrayList<String>();
            }

            if (intent.getStringArrayListExtra("phones") != null) {
                this.members_phone = intent.getStringArrayListExtra("phones");
            } else {
                this.members_phone = new ArrayList<String>();
            }
            readyCallLayout.setVisibility(View.VISIBLE);
            delayHandler.sendEmptyMessageDelayed(0, 3000);
            createMeeting();
        }
        init();
    }


    /**
     * Re-dials the stored conference on a worker thread. Unlike createMeeting, the reply goes to
     * mainHandler, whose what 0 branch shows the stored participants and saves the conference
     * under the new meeting id.
     */
    public final void createConferenceMeeting() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                MeetingResult result = null;

                FormApi formApi = new FormApi(hostContext);
                result = formApi.repeatCallConference(new DefaultResultListener(), conference);

                meetingCreating = true;
                Message msg = new Message();
                msg.obj = result;
                msg.what = 0;
                mainHandler.sendMessage(msg);
            }
        }.start();
    }

    // 关闭会议
    public void cancleMeetting() {
        // Asks the server to end the meeting with the current mettingID. It always posts what 2,
        // so the screen closes even when the end request fails or returns nothing.
        new Thread() {
            public void run() {
                FormApi formApi = new FormApi(hostContext);
                String result = formApi.endConference(new DefaultResultListener(), mettingID);
                Message msg = new Message();
                msg.obj = result;
                msg.what = 2;
                mainHandler.sendMessage(msg);
                super.run();
            }
        }.start();
    }

    /**
     * The null check matters because onDestroy clears progressDialog while worker replies may
     * still be queued.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    // 初始化
    public final void init() {
        // Builds the adapter over the members list and wires every row action. The adapter
        // receives five listeners: mute, pop-up toggle, kick, phone update and re-invite.
        memberList = (ListView) findViewById(R.id.memberlist);
        Logger.log(Log.DEBUG, "kai  members  " + appContext.members.size());
        memberAdapter = new PhoneMeetingAdapter(hostContext, members, muteClickListener, showPopClickListener, kickClickListener, updatePhoneClickListener, memberClickListener);
        memberList.setAdapter(memberAdapter);
        addContactButton = (ImageButton) findViewById(R.id.add_contact_way);
        bottomButton = (Button) findViewById(R.id.buttom_layout);
        addContactButton.setVisibility(View.VISIBLE);
        addContactButton.setOnClickListener(addMemberClickListener);
        bottomButton.setOnClickListener(closeClickListener);
    }

    // //////////////////////////////////////////////监听响应//////////////////////////////////////////////

    public View.OnClickListener memberClickListener = new View.OnClickListener() {
        // Re-invites the tapped member unless the number of active members (init, ringing or
        // connected) has reached maxMembers. For example, with a limit of 5, five active members
        // refuse the call. The member's stored partner type picks the request form, and the reply
        // returns as what 5.
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                clickedJid = (String) v.getTag();
                int count = 0;
                for (ConferenceParticipant p : members) {
                    String status = p.getStatus();
                    if (status.equals("init") || status.equals("ringing") || status.equals("connected")) {
                        count++;
                    }
                }
                if (count >= maxMembers) {
                    ToastUtil.show(hostContext.getResources().getString(R.string.telephone_meeting_limit, maxMembers));
                } else {
                    int type = 0;
                    for (ConferenceParticipant p : members) {
                        if (p.getParticipantName().equals(StringUtil.getUserPart(clickedJid))) {
                            type = p.getPartnerType();
                        }
                    }
                    // The partner type decides which addMemberContactMetting argument carries the member. 1
                    // is the second list (user part only), 2 is the map built from
                    // appContext.mobileContact, and anything else is the first list with the full
                    // jid.
                    if (type == 1) {
                        // 选择系统联系人添加的
                        new Thread() {
                            @Override
                            public void run() {
                                List<String> list = new ArrayList<String>();
                                list.add(StringUtil.getUserPart(clickedJid));
                                FormApi formApi = new FormApi(hostContext);
                                MeetingResult result = formApi.addMemberContactMetting(new DefaultResultListener(), mettingID, null, list, null);
                                Message msg = new Message();
                                msg.obj = result;
                                msg.what = 5;
                                mainHandler.sendMessage(msg);
                            }
                        }.start();
                    } else if (type == 2) {
                        // 输入的手机号添加
                        new Thread() {
                            @Override
                            public void run() {
                                Map<String, ArrayList<String>> phoneContactMap = new HashMap<String, ArrayList<String>>();
                                // The map is keyed by the full tapped jid, while the number list
                                // is looked up in mobileContact by the user part.
                                phoneContactMap.put(clickedJid, appContext.mobileContact.get(StringUtil.getUserPart(clickedJid)));
                                FormApi formApi = new FormApi(hostContext);
                                MeetingResult result = formApi.addMemberContactMetting(new DefaultResultListener(), mettingID, null, null, phoneContactMap);
                                Message msg = new Message();
                                msg.obj = result;
                                msg.what = 5;
                                mainHandler.sendMessage(msg);
                            }
                        }.start();
                    } else {
                        // 本系统内
                        new Thread() {
                            @Override
                            public void run() {
                                List<String> list = new ArrayList<String>();
                                list.add(clickedJid);
                                FormApi formApi = new FormApi(hostContext);
                                MeetingResult result = formApi.addMemberContactMetting(new DefaultResultListener(), mettingID, list, null, null);
                                Message msg = new Message();
                                msg.obj = result;
                                msg.what = 5;
                                mainHandler.sendMessage(msg);
                            }
                        }.start();
                    }
                }
            } finally {
                ClickTracer.onClickEnd();
            }

        }
    };


    /**
     * Opens the contact picker with request code 100. The jids of members not in a terminal status
     * are passed as "userlist", each with the default domain added. The response tag
     * "addmettingmember" goes with it. The result returns through onActivityResult.
     */
    public View.OnClickListener addMemberClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                ArrayList<String> currentUsers = new ArrayList<>();
                for (ConferenceParticipant p : members) {
                    String status = p.getStatus();
                    if (status.equals("noanswer") || status.equals("disconnected") || status.equals("cannotcall") || status.equals("hangup")
                            || status.equals("over")) {

                    } else {
                        currentUsers.add(StringUtil.addDefaultDomain(p.getParticipantName()));
                    }
                }
                Intent intent = new Intent();
                intent.setClass(hostContext, ContacterForCallActivityCopy.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("userlist", currentUsers);
                bundle.putString("response", "addmettingmember");
                intent.putExtras(bundle);
                RepeatCallPhoneMettingActivity.this.startActivityForResult(intent, 100);
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };
    /**
     * Ends the meeting only once a meeting id exists. Before that, tapping the button does
     * nothing.
     */
    public View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                Logger.log(Log.DEBUG, "kai    closeListener");
                if (mettingID != null && !mettingID.equals("")) {
                    showProgressDialog(hostContext.getResources().getString(R.string.in_ending));
                    cancleMeetting();
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    public View.OnClickListener muteClickListener = new View.OnClickListener() {

        /*
         * 禁麦/取消禁麦，只有在通话状态下才能操作。
         * */
        @Override
        public void onClick(View v) {
            // Toggles the connectCount of the stored MeetingStatus for clickedJid, locally only,
            // with no server call: 1 becomes 0 and any other value becomes 1. The entry is put
            // back under the same key and the list is redrawn. It acts on the jid stored by the
            // last row listener, not on this view's tag.
            ClickTracer.onClickStart(v);
            try {
                popupDialog = null;
                memberAdapter.setSelectedJid(null);

                if (appContext.memberstate.get(clickedJid) != null) {
                    if (appContext.memberstate.get(clickedJid).getStatus() == MeetingStatus.CallState.connected) {
                        MeetingStatus ms = appContext.memberstate.get(clickedJid);
                        if (ms.getConnectCount() == 1) {
                            ms.setConnectCount(0);
                        } else {
                            ms.setConnectCount(1);
                        }

                        appContext.memberstate.remove(clickedJid);
                        appContext.memberstate.put(clickedJid, ms);
                        memberAdapter.notifyDataSetChanged();

                    } else {
                        ToastUtil.show(hostContext.getResources().getString(R.string.no_connect_no_mute));
                    }
                } else {
                    ToastUtil.show(hostContext.getResources().getString(R.string.no_connect_no_mute));
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
     * Opens a chooser of the owner's own contacts for changing the number the meeting calls. One
     * listener only closes the chooser, update_normalSubmit sends the picked contact, and
     * updateOwnerPhone opens a typed-number entry.
     */
    public View.OnClickListener updatePhoneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                List<Contacts> list = ContactDao.getInstance(hostContext).getContactsByJid(myPhone);
                mmv = new ContactChooseView(hostContext, list, contactClickListener, new ActionClickListener("updateOwnerPhone"));
                selectDialog = new ChooseDialog(RepeatCallPhoneMettingActivity.this);
                selectDialog.showChooseDialog(hostContext.getResources().getString(R.string.select_recall_phone), mmv,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClickTracer.onClickStart(v);
                                try {
                                    selectDialog.dismissAll();
                                } finally {
                                    ClickTracer.onClickEnd();
                                }
                            }
                        }, new ActionClickListener("update_normalSubmit"), false);
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
     * The meeting notification is cancelled for every result. Members are added only when the
     * result code, not the request code, equals 100 and at least one user, phone or typed number
     * was chosen. The local store gets the new participants whatever the server replies.
     * mainHandler's what 1 branch then updates the list only on "200".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NotificationManager ifManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
        ifManager.cancel(NotificationHelper.NotificationType.phonemetting.ordinal());
        if (100 == resultCode) {
            selectedUsers = data.getStringArrayListExtra("invited_users");
            selectedPhones = data.getStringArrayListExtra("phones");
            int phonesize = getAppContext().mobileContact.size();
            if ((selectedUsers != null && selectedUsers.size() > 0) || (selectedPhones != null && selectedPhones.size() > 0) || phonesize > 0) {
                showProgressDialog(hostContext.getResources().getString(R.string.in_adding));
                new Thread() {
                    @Override
                    public void run() {
                        FormApi formApi = new FormApi(hostContext);
                        MeetingResult result = formApi.addMemberContactMetting(new DefaultResultListener(), mettingID, selectedUsers, selectedPhones, getAppContext().mobileContact);
                        PhoneConferenceManager.getInstance(appContext).insertParticipantList(mettingID, selectedUsers, selectedPhones, appContext.mobileContact);


                        Message msg = new Message();
                        msg.obj = result;
                        msg.what = 1;
                        mainHandler.sendMessage(msg);
                    }
                }.start();
            }
        }
    }

    public class PopupDialog extends Dialog {

        protected PopupDialog() {
            super(null);
        }

    }

    /**
     * Unregistering stops StatusReceiver from touching this activity's state after destruction.
     * Nulling progressDialog turns any later dismiss or show from queued handler messages into a
     * no-op.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (statusReceiver != null) {
            AppContext.getLocalBroadcastManager().unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_metting);
        // The application context serves resources, FormApi and the DAOs. Dialogs are built with
        // the activity itself instead.
        hostContext = getApplicationContext();
        initTopBar(hostContext.getResources().getString(
                R.string.telephone_chat));


        int type = SelranoUtil.getLoginConfig(hostContext).getLoginType();
        if (type == 2 || type == 1) {
            maxMembers = 15;
        } else {
            maxMembers = 5;
        }
        myPhone = StringUtil.addDomain(SelranoUtil.getLoginConfig(hostContext).getUsername(), SelranoUtil.getLoginConfig(hostContext).getDomain());
        progressDialog = new DialogHelper(this);

        timer = (Chronometer) findViewById(R.id.chronometer);
        readyCallLayout = (RelativeLayout) findViewById(R.id.ready_call_layout);

        readyCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    readyCallLayout.setVisibility(View.GONE);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });

        // Must follow the lookups above, because handleIntent shows readyCallLayout and may open
        // progressDialog immediately.
        handleIntent();

        NotificationManager ifManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
        ifManager.cancel(NotificationHelper.NotificationType.phonemetting.ordinal());

        // Registered after handleIntent, so broadcasts sent before this point are not received.
        // The three actions match the branches of StatusReceiver.onReceive.
        statusReceiver = new StatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("metting_change_status");
        filter.addAction("metting_status_close");
        filter.addAction("metting_owner_nophone");
        AppContext.getLocalBroadcastManager().registerReceiver(statusReceiver, filter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press while the ready-call overlay is showing only hides it. A later
        // press closes the screen. The method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (readyCallLayout.getVisibility() == View.VISIBLE) {
                readyCallLayout.setVisibility(View.GONE);
            } else {
                finish();
            }
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Skips silently when the dialog helper has already been released in onDestroy.
     */
    public final void showProgressDialog(String title) {
        if (progressDialog != null) {
            progressDialog.showProgressDialogWithKey("", title, null, false);
        }
    }

    /**
     * One listener class serves every chooser and text-entry button, and the action string picks
     * the branch. Each click first closes the progress dialog, which is also what hosts the text
     * entry, and the chooser. Create actions store the chosen or typed number in
     * appContext.myContact and call createMeeting. Update actions do the same and call
     * updatePhone.
     */
    public class ActionClickListener implements View.OnClickListener {

        public String action;

        public ActionClickListener(String action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                progressDialog.dismiss();
                selectDialog.dismissAll();
                if ("elseSubmit".equals(action)) {
                    // A non-blank typed number becomes a new Contacts with the owner's jid and no
                    // country code. createMeeting then sends it as entered. A blank entry shows a
                    // toast and closes the screen.
                    String phone = textEntryView.getEditText();
                    if (!StringUtil.isBlank(phone)) {
                        String ownerJid = StringUtil.addDomain(SelranoUtil.getLoginConfig(hostContext).getUsername(), SelranoUtil.getLoginConfig(hostContext).getDomain());
                        Contacts myContact = new Contacts();
                        myContact.setContactNum(phone);
                        myContact.setJid(ownerJid);
                        appContext.myContact = myContact;
                        createMeeting();
                    } else {
                        ToastUtil.show(hostContext.getResources().getString(R.string.no_select_myself));
                        finish();
                    }
                } else if ("normalSubmit".equals(action)) {
                    if (mmv.getCurrentContact() != null) {
                        appContext.myContact = mmv.getCurrentContact();
                        createMeeting();
                    } else {
                        ToastUtil.show(hostContext.getResources().getString(R.string.no_select_myself));
                        finish();
                    }
                } else if ("onclick_else".equals(action)) {
                    // The typed-number entry is shown inside progressDialog without its own
                    // buttons. Its confirm button routes back here as "elseSubmit", and its cancel
                    // button uses cancelClickListener.
                    textEntryView = new AlertDialogView(hostContext);
                    textEntryView.setTitle(hostContext.getResources().getString(R.string.write_other_telephone));
                    textEntryView.setCenterBack("havetitle");
                    textEntryView.setEditText("");
                    textEntryView.setNumberKeyListener();
                    textEntryView.showDialogButtons(hostContext.getResources().getString(R.string.cancel),
                            hostContext.getResources().getString(R.string.confirm), cancelClickListener, new ActionClickListener("elseSubmit"));
                    progressDialog.showViewDialogNoButtons(textEntryView, false);
                } else if ("updateOwnerPhone".equals(action)) {
                    textEntryView = new AlertDialogView(hostContext);
                    textEntryView.setTitle(hostContext.getResources().getString(R.string.write_other_telephone));
                    textEntryView.setCenterBack("havetitle");
                    textEntryView.setEditText("");
                    textEntryView.setNumberKeyListener();
                    textEntryView.showDialogButtons(hostContext.getResources().getString(R.string.cancel),
                            hostContext.getResources().getString(R.string.confirm), cancelClickListener, new ActionClickListener("update_elseSubmit"));
                    progressDialog.showViewDialogNoButtons(textEntryView, false);
                } else if ("update_elseSubmit".equals(action)) {
                    String phone = textEntryView.getEditText();
                    if (!StringUtil.isBlank(phone)) {
                        String ownerJid = StringUtil.addDomain(SelranoUtil.getLoginConfig(hostContext).getUsername(), SelranoUtil.getLoginConfig(hostContext).getDomain());
                        Contacts myContact = new Contacts();
                        myContact.setContactNum(phone);
                        myContact.setJid(ownerJid);
                        appContext.myContact = myContact;
                        updatePhone();
                    } else {
                        ToastUtil.show(hostContext.getResources().getString(R.string.no_select_myself));
                        // A blank number while changing the owner's phone ends the meeting and
                        // closes at once. The no-selection case below only ends the meeting and
                        // relies on mainHandler's what 2 to close the screen.
                        cancleMeetting();
                        finish();
                    }
                } else if ("update_normalSubmit".equals(action)) {
                    if (mmv.getCurrentContact() != null) {
                        appContext.myContact = mmv.getCurrentContact();
                        updatePhone();
                    } else {
                        ToastUtil.show(hostContext.getResources().getString(R.string.no_select_myself));
                        cancleMeetting();
                    }
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    }

    /**
     * Sends the owner's new number on a worker thread and posts the raw reply as what 4. Contacts
     * of type 0 or 2, or with a blank country code, send the bare number. Others get the code
     * prefixed, so code "+1" and number 5550100 send "+15550100". The meeting id is read from
     * appContext.mettingID, not from this activity's field.
     */
    public void updatePhone() {
        new Thread() {
            public void run() {
                super.run();
                FormApi formApi = new FormApi(hostContext);
                String myphone = "";
                if (appContext.myContact.getType() == 0 || appContext.myContact.getType() == 2 || StringUtil.isBlank(appContext.myContact.getCountryCode()))
                {
                    myphone = appContext.myContact.getContactNum();
                }
                else
                {
                    myphone = appContext.myContact.getCountryCode() + appContext.myContact.getContactNum();
                }
                String result = formApi.updateOwnerPhone(new DefaultResultListener(), appContext.mettingID, myphone);
                Message msg = new Message();
                msg.obj = result;
                msg.what = 4;
                mainHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Registered with the local broadcast manager, so onReceive runs on the main thread and can
     * change members directly. Broadcasts for another conference id, or any that arrive before
     * mettingID is set, are ignored.
     */
    public class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("metting_change_status".equals(action)) {
                MeetingStatus status = (MeetingStatus) intent.getSerializableExtra("meeting");
                if (status.getConfId().equals(mettingID)) {
                    for (ConferenceParticipant p : members)
                    {
                        // Matching ignores case and uses the user part of the broadcast jid. Every
                        // participant with that name gets the status's toString text, which the
                        // string comparisons in the listeners check against.
                        if (p.getParticipantName().equalsIgnoreCase(StringUtil.getUserPart(status.getJid())))
                        {
                            p.setStatus(status.getStatus().toString());
                        }
                    }
                    memberAdapter.notifyDataSetChanged();
                }
            } else if ("metting_status_close".equals(action)) {
                String confid = intent.getStringExtra("confId");
                // A close notice for this conference goes through mainHandler's what 2 branch, the
                // same path as ending the meeting locally, and closes the screen.
                if (confid.equals(mettingID)) {
                    Message msg = new Message();
                    msg.obj = "200";
                    msg.what = 2;
                    mainHandler.sendMessage(msg);
                }
            } else if ("metting_owner_nophone".equals(action)) {
            }

        }

    }

}
