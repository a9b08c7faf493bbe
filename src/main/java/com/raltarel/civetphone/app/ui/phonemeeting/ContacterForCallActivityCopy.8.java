package com.raltarel.civetphone.app.ui.phonemeeting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.list.GeneralContactAdapterCopy;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.PhoneMeetingInProgressActivityCopy;
import com.raltarel.view.widget.ToastUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import logging.Logger;
import app.model2.ConferenceParticipant;
import app.model2.Contacts;
import app.model2.PhoneConference;
import app.store.ContacterManager;
import app.util.SelranoUtil;
import util.StringUtil;
import app.util.SystemUtil;

/**
 * Selection screen for a phone meeting. The four static collections below outlive any single
 * instance and are only appended to here, except on the missed-call path. A jid selected in an
 * earlier visit therefore stays selected, and the same entry can be added twice.
 */
public class ContacterForCallActivityCopy extends BaseActivity {
    /**
     * Every selected jid, with domain, across employees, groups, external numbers and mobile
     * contacts. chState_second holds only the employee jids, and those are what become partner
     * type 0 entries below.
     */
    public static ArrayList<String> chState = new ArrayList<>();
    public static ArrayList<String> chState_second = new ArrayList<>();
    public static ArrayList<String> addphone = new ArrayList<>();
    public static HashMap<String, String> addGroup = new HashMap<>();
    public RelativeLayout mobileLayout;
    public String ownerJid;
    public TextView titleText;
    public TextView countText;
    public RelativeLayout tipLayout;
    public Button startCallButton;
    public View hint_view;
    public RelativeLayout backLayout;
    public MeetingListener meetingListener;
    public ImageView backImage;
    public RecyclerView recyclerView;
    public GeneralContactAdapterCopy contactAdapter;
    public ArrayList<String> cantSelectedUserList;
    public GridLayoutManager gridLayoutManager;
    public List<String> members_phone;
    public int callMode;
    public String response;
    public RelativeLayout contactLayout;
    public RelativeLayout groupLayout;
    public PhoneConference phoneConference;
    public RelativeLayout phoneLayout;
    public List<String> addGroupTemp = new ArrayList<>();
    public ArrayList<String> selectedJids = new ArrayList<>();
    public HashMap<String, String> groupMembers = new HashMap<>();
    public List<String> invitedUsers = new ArrayList<>();
    public List<ConferenceParticipant> contactItems = new ArrayList<>();
    public boolean fromDialRecord = false;
    public String simgleJid = null;
    public String customerPhone = null;
    public List<Contacts> contactsList = new ArrayList<>();
    public ArrayList<ConferenceParticipant> participants = new ArrayList<>();
    public ArrayList<ConferenceParticipant> selectedContacts = new ArrayList<>();
    public ArrayList<ConferenceParticipant> searchResults = new ArrayList<>();
    public boolean meetingStarted = false;
    public String ownerParticipantPhone = null;
    public String ownerParticipantName = null;
    public int leaveJobsCount = 0;
    public int maxRetry = 0;
    public PhoneMeetingAgent conferencePresenter = null;
    public String hostJid = null;
    public String hostAccount = null;
    public String mHostNumber = null;
    public String myJid = "";
    public final MeetingHandler meetingHandler;

    /**
     * Builds all selection state from the launching intent. It sets up the host, preselects
     * participants, and for some call modes restarts or queries the meeting. The views hint_view,
     * startCallButton and tipLayout must already be bound before this runs, because several modes
     * change them directly.
     */
    @Override
    public void parserIntent() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle != null) {

            // Bundle.getInt returns 0 when a key is absent, so a missing count reads as zero.
            leaveJobsCount = bundle.getInt("leavejobsnum");

            maxRetry = bundle.getInt("nophonenum");
            fromDialRecord = bundle.getBoolean("dialrecord");

            Logger.log(3,"ContacterForCallActivityCopy.parserIntent-----fromDialRecord------"+this.fromDialRecord);
        }

        // After this block cantSelectedUserList is never null; an absent extra gives an empty
        // list.
        if(bundle != null && bundle.getStringArrayList("userlist") != null ){
            this.cantSelectedUserList = bundle.getStringArrayList("userlist");
        } else {
            this.cantSelectedUserList = new ArrayList();
        }

        if(bundle != null && bundle.getString("response") != null ){
            this.response  = bundle.getString("response");
        } else {
            // With no response extra, the screen behaves as meeting creation and clears any
            // previously stored host contact below.
            this.response  = "createphonemetting";
        }
//接口说明：1.创建电话会议：	"response":"createphonemetting"  2.添加成员："response":"addmettingmember"
        if("createphonemetting".equals(response)){
            getAppContext().myContact = null;
        }else if("addmettingmember".equals(response)){
        }

        // The owner is always the logged-in account, with its configured domain appended.
        this.ownerJid = StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getUsername(), SelranoUtil.getLoginConfig(context).getDomain());

        if(this.getIntent()!=null && this.getIntent().getStringExtra("simglejid")!=null){
            simgleJid = this.getIntent().getStringExtra("simglejid");
            if(simgleJid != null) {
                // A single chat partner is preselected as an employee, so it goes into both lists.
                chState.add(simgleJid);
                chState_second.add(simgleJid);
            }
        }
        if(this.getIntent()!=null && this.getIntent().getStringExtra("customerphone")!=null){
            customerPhone = this.getIntent().getStringExtra("customerphone");
            if(customerPhone != null) {
                // A customer number is kept raw in addphone, so it later becomes an external
                // participant. chState gets the default-domain form, so it is matched by jid like
                // every other selection.
                addphone.add(customerPhone);
                chState.add(StringUtil.addDefaultDomain(customerPhone));
            }
        }

        if(bundle != null && bundle.getString("chatToPhone") != null ){
            String chatToPhoneStr  = bundle.getString("chatToPhone");
            chState.add(chatToPhoneStr);
            chState_second.add(chatToPhoneStr);
            Logger.log(3,"ContacterForCallActivityCopy.parserIntent  chat to phone jid---->" + chatToPhoneStr);
        }

        if(bundle != null && bundle.getStringArrayList("groupChatToPhone") != null ){
            ArrayList<String> groupChatToPhoneStr  = bundle.getStringArrayList("groupChatToPhone");
            for(String s:groupChatToPhoneStr)
            Logger.log(3,"ContacterForCallActivityCopy.parserIntent  groupchat--jid-->"+s);
            chState.addAll(groupChatToPhoneStr);
            chState_second.addAll(groupChatToPhoneStr);
        }

        //这个判断用在从拨号界面进入电话会议 判断为中途退回 然后点加号重新加人跳转过来的
        if (intent.getIntExtra("isCreate", 0) == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_REPEAT_CALL_PART){

            hostAccount = intent.getStringExtra("ownerName");
            mHostNumber = intent.getStringExtra("ownerPhone");
            Contacts myContact = new Contacts();
            myContact.setContactName(hostAccount);
            myContact.setContactNum(mHostNumber);
            appContext.myContact = myContact;
            Logger.log(3, "do====ContacterForCallActivityCopy.parserIntent  isCreate ==REPEAT_CALL_PART && hostJid = " + hostJid +
                    ",  mHostNumber : " + mHostNumber);

            if(intent.getStringArrayListExtra("invited_users") != null){
                invitedUsers = intent.getStringArrayListExtra("invited_users");
                chState_second.addAll(invitedUsers);
                chState.addAll(invitedUsers);
            }else{
                invitedUsers = new ArrayList<String>();
            }

            if(intent.getExtras().getSerializable("invited_group_users") != null){
                contactItems =  (List<ConferenceParticipant>)intent.getExtras().getSerializable("invited_group_users");
                Logger.log(3, "do====ContacterForCallActivityCopy.parserIntent  isCreate ==REPEAT_CALL_PART" +
                        "  members_group_tmp = " + contactItems);
                for(ConferenceParticipant nu:contactItems){

                    // Group members are keyed by participant name with the default domain and map
                    // to their phone. The same key also goes into addGroupTemp and chState, so all
                    // three stay consistent.
                    addGroup.put(StringUtil.addDefaultDomain(nu.getParticipantName()), nu.getParticipantPhone());
                    addGroupTemp.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                    chState.add(StringUtil.addDefaultDomain(nu.getParticipantName()));

                }
            }

            if((ArrayList)intent.getExtras()
                    .getParcelableArrayList("listMobile") != null){

                // Only the first element of "listMobile" is read, as a list of name-to-numbers
                // maps. Each map is merged into appContext.mobileContact, and a later name
                // replaces an earlier one.
                for(Map<String, ArrayList<String>> map :(List<Map<String, ArrayList<String>>>) (List) intent.getExtras()
                        .getParcelableArrayList("listMobile").get(0)) {
                    for(String key:map.keySet()) {
                        appContext.mobileContact.put(key, map.get(key));

                    }
                }
            }

            if(intent.getStringArrayListExtra("phones") != null){
                members_phone = intent.getStringArrayListExtra("phones");
                addphone.addAll(members_phone);
                chState.addAll(members_phone);
            }else{
                members_phone = new ArrayList<String>();
            }

            meetingStarted = true;
            hint_view.setVisibility(View.VISIBLE);
            startCallButton.setText(getResources()
                    .getString(R.string.end_phone));
            startCallButton.setTextColor(getResources().getColor(R.color.cancel_color));
            startCallButton.setBackgroundResource(R.drawable.btn_bottom_white_bg);
            tipLayout.setVisibility(View.VISIBLE);
            // A Handler created this way posts to the current thread's Looper, so this must run on
            // a thread that has one, normally the UI thread.
            Handler handler = new Handler();
            if(SystemUtil.isNetworkConnected(AppContext.getAppContext())) {
                // recreate the meeting with the current members after a short delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(3, "do====ContacterForCallActivityCopy.parserIntent  isCreate ==REPEAT_CALL_PART  members_tmp = " + ContacterForCallActivityCopy.getMembersTmp(ContacterForCallActivityCopy.this));
                        Logger.log(3, "do====ContacterForCallActivityCopy.parserIntent  isCreate ==REPEAT_CALL_PART  addGroup = " + addGroup);
                        Logger.log(3, "do====ContacterForCallActivityCopy.parserIntent  isCreate ==REPEAT_CALL_PART  members_phone = " + members_phone);
                        ContacterForCallActivityCopy.getPhoneMeetingAgent(ContacterForCallActivityCopy.this).createPhoneMeeting(((AppContext) AppContext.getAppContext()),
                                ContacterForCallActivityCopy.getMeetingOwnerJid(ContacterForCallActivityCopy.this),
                                ContacterForCallActivityCopy.getMembersTmp(ContacterForCallActivityCopy.this), addGroup, members_phone, true,
                                ContacterForCallActivityCopy.getHostNumber(ContacterForCallActivityCopy.this), null, null);

                    }
                }, 3000);
            }else{
                // Without a network the screen closes at once and nothing is posted, so no meeting
                // is recreated.
                ToastUtil.show(getResources().getString(R.string.io_exception));
                finish();
            }
        }

        // selectedContacts is rebuilt from scratch in a fixed order. Employees come first (type
        // 0), then groups (type 3), then external numbers (type 1), then mobile contacts (type 2).
        // Participants taken from a passed conference are appended after these.
        if (selectedContacts != null) {
            selectedContacts.clear();
        }
        Logger.log(3, "ContacterForCallActivityCopy.parserIntent  chState_second.size() :" + chState_second.size());
        if (chState_second != null && chState_second.size() > 0) {
            for (String selectJid : chState_second) {
                Logger.log(3, "ContacterForCallActivityCopy.parserIntent  selectJid :" + selectJid);
                ConferenceParticipant participant = new ConferenceParticipant();
                participant.setParticipantName(StringUtil.getUserPart(selectJid));
                // Employees get an empty phone, while external and mobile entries below get no
                // phone at all. In those cases only the name identifies the entry.
                participant.setParticipantPhone("");
                participant.setStatus("default");
                participant.setPartnerType(0);
                participant.setSeq(1);
                selectedContacts.add(participant);
            }
        }

        //邀请群选手机
        if (addGroup != null && addGroup.size() > 0) {
            for (Map.Entry<String, String> entry : addGroup.entrySet()) {
                Logger.log(3, "ContacterForCallActivityCopy.parserIntent  group   entry.getKey() :" + entry.getKey());
                Logger.log(3, "ContacterForCallActivityCopy.parserIntent  group   entry.getValue() :" + entry.getValue());
                ConferenceParticipant participant = new ConferenceParticipant();
                participant.setParticipantName(StringUtil.getUserPart(entry.getKey()));
                participant.setParticipantPhone(entry.getValue());
                participant.setStatus("default");
                participant.setPartnerType(3);
                participant.setSeq(1);

                selectedContacts.add(participant);

            }
        }

        if (addphone != null && addphone.size() > 0) {
            for (String selectJid : addphone) {
                Logger.log(3, "ContacterForCallActivityCopy.parserIntent  selectJid :" + selectJid);
                ConferenceParticipant participant = new ConferenceParticipant();
                // For an external entry the name is the user part of the raw number string kept in
                // addphone.
                participant.setParticipantName(StringUtil.getUserPart(selectJid));
                participant.setStatus("default");
                participant.setPartnerType(1);
                participant.setSeq(1);

                selectedContacts.add(participant);

            }
        }


        if (appContext.mobileContact != null && appContext.mobileContact.size() > 0) {

            Set<String> keySet = appContext.mobileContact.keySet();
            Iterator<String> it = keySet.iterator();

            while (it.hasNext()) {

                String key = it.next();
                Logger.log(3, "ContacterForCallActivityCopy.parserIntent   key-->" + key);

                ConferenceParticipant participant = new ConferenceParticipant();

                // Mobile contacts are keyed by display name, so the name is the only identity
                // carried here.
                participant.setParticipantName(key);
                participant.setStatus("default");
                participant.setPartnerType(2);
                participant.setSeq(1);

                selectedContacts.add(participant);
            }

        }

        // This resets the host to the current user and overwrites any host name set earlier in
        // this method. The conference branches below may replace it again. myJid is "" unless it
        // is set elsewhere, so hostJid can be empty.
        hostAccount = getResources().getString(R.string.me);
        hostJid = myJid;
        if (bundle != null) {
            // An absent "isCreate" reads as 0.
            callMode = bundle.getInt("isCreate");

            // Repeat-all restarts the whole stored conference after the same three second delay.
            // The participant list is filled in further down, from the conference's members with
            // status "init".
            if (callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_REPEAT_CALL_ALL){
                meetingStarted = true;
                hint_view.setVisibility(View.VISIBLE);
                startCallButton.setText(getResources()
                        .getString(R.string.end_phone));
                startCallButton.setTextColor(getResources().getColor(R.color.cancel_color));
                startCallButton.setBackgroundResource(R.drawable.btn_bottom_white_bg);
                phoneConference = (PhoneConference) bundle.getSerializable("phoneconference");
                tipLayout.setVisibility(View.VISIBLE);
                Handler handler = new Handler();
                if(SystemUtil.isNetworkConnected(AppContext.getAppContext())) {
                    // repeat the whole meeting after a short delay
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ContacterForCallActivityCopy.getPhoneMeetingAgent(ContacterForCallActivityCopy.this)
                                    .repeatMeeting(AppContext.getAppContext(),
                                    ContacterForCallActivityCopy.getPhoneConference(ContacterForCallActivityCopy.this));

                        }
                    }, 3000);
                }else{
                    ToastUtil.show(getResources().getString(R.string.io_exception));
                    finish();
                }
            }
            else if (callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_IN_CALLING_ENTER) {
                // Entering a call in progress queries participant status rather than starting
                // anything. conferencePresenter is used directly here, so it must be non-null
                // before this method runs.
                meetingStarted = true;
                hint_view.setVisibility(View.VISIBLE);
                startCallButton.setText(getResources()
                        .getString(R.string.end_phone));
                startCallButton.setTextColor(getResources().getColor(R.color.cancel_color));
                startCallButton.setBackgroundResource(R.drawable.btn_bottom_white_bg);
                phoneConference = (PhoneConference) bundle.getSerializable("phoneconference");
                showProgressDialog(context.getResources().getString(R.string.select_state));

                if(SystemUtil.isNetworkConnected(AppContext.getAppContext())) {
                    conferencePresenter.getParticipantStatus(AppContext.getAppContext(), phoneConference);
                }else{
                    ToastUtil.show(getResources().getString(R.string.io_exception));
                    finish();
                }
            }
            else if (callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_MISSED_CALL) {
                meetingStarted = false;
                hint_view.setVisibility(View.GONE);
                startCallButton.setText(getResources().getString(R.string.start_call)
                        + "(2)");
                startCallButton.setBackgroundResource(R.drawable.btn_bottom_coffee_normal);
                startCallButton.setTextColor(getResources().getColor(R.color.main_color_three));
                phoneConference = (PhoneConference) bundle
                        .getSerializable("phoneconference");

            } else if (callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_NEW) {
                meetingStarted = false;
                hint_view.setVisibility(View.GONE);
                startCallButton.setText(getResources().getString(R.string.start_call)
                        + "(2)");
                startCallButton.setBackgroundResource(R.drawable.btn_bottom_coffee_normal);
                startCallButton.setTextColor(getResources().getColor(R.color.main_color_three));
                phoneConference = (PhoneConference) bundle
                        .getSerializable("phoneconference");

            }

            if (phoneConference != null) {
                Logger.log(3, "ContacterForCallActivityCopy.parserIntent.phoneConference:" + phoneConference.toString());
                List<ConferenceParticipant> members = phoneConference.getParticipants();
                Logger.log(3, "ContacterForCallActivityCopy.parserIntent.phoneConference  isCreate : " + callMode);
                // For a missed call only the owner of the old conference is carried over. The
                // existing selections are cleared first. chState_second, addGroup and
                // mobileContact are kept.
                if (callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_MISSED_CALL) {
                    hostAccount = getResources().getString(R.string.me);
                    selectedContacts.clear();
                    addphone.clear();
                    addGroupTemp.clear();
                    chState.clear();
                    for (ConferenceParticipant nu : members) {
                        if (nu.getIsOwner() == 1) {
                            // Partner type is forced to 0 just above the type checks. The owner is
                            // therefore always recorded as an employee jid in chState_second and
                            // in chState.
                            nu.setPartnerType(0);
                            nu.setSeq(1);
                            nu.setIsOwner(0);
                            nu.setRemark("");
                            nu.setStatus("default");
                            ownerParticipantName = nu.getParticipantName();
                            ownerParticipantPhone = nu.getParticipantPhone();
                            if (nu.getPartnerType() == 0) {
                                chState_second.add(StringUtil
                                        .addDefaultDomain(nu
                                                .getParticipantName()));
                            } else if (nu.getPartnerType() == 3) {
                                addGroupTemp.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                                String name = ContacterManager.getInstance(context).getDisplayName(StringUtil.addDefaultDomain(nu
                                        .getParticipantName()));
                                nu.setParticipantPhone(name);
                            } else if (nu.getPartnerType() == 1) {
                                addphone.add(nu.getParticipantName());
                            }
                            chState.add(StringUtil.addDefaultDomain(nu.getParticipantName()));

                            selectedContacts.add(nu);
                        }
                    }
                    // Dropping the conference here makes the rest of this method, and the final
                    // logging, treat the screen as a fresh meeting.
                    phoneConference = null;
                } else if (callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_NEW) {
                    // A new meeting copies every non-owner participant with status "default". The
                    // owner only updates the host status.
                    if (phoneConference != null && members != null) {
                        for (ConferenceParticipant nu : members) {
                            if (nu.getIsOwner() == 1) {
                                // The conference's own owner name and phone win. The owner
                                // participant's values fill in only when those are empty, and
                                // mHostNumber follows the same rule.
                                if (TextUtils.isEmpty(phoneConference.getOwnerName())) {
                                    phoneConference.setOwnerName(nu
                                            .getParticipantName());
                                } else {
                                    phoneConference.setOwnerName(phoneConference.getOwnerName());
                                }
                                if (TextUtils.isEmpty(phoneConference.getOwnerPhone())) {
                                    mHostNumber = nu
                                            .getParticipantPhone();
                                    phoneConference.setOwnerPhone(nu
                                            .getParticipantPhone());
                                } else {
                                    mHostNumber = phoneConference.getOwnerPhone();
                                }
                            }
                            Logger.log(3, "ContacterForCallActivityCopy.parserIntent  isCreate != 3 and  mHostNumber : " + mHostNumber);
                            if (callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_NEW) {
                                if (nu.getIsOwner() == 1) {
                                    updateHostStatus("default");
                                } else {
                                    nu.setStatus("default");
                                    selectedContacts.add(nu);
                                    nu.setSeq(1);

                                    if (nu.getPartnerType() == 0) { //企业员工

                                        chState_second.add(StringUtil
                                                .addDefaultDomain(nu
                                                        .getParticipantName()));
                                        chState.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                                    } else if (nu.getPartnerType() == 3) { //通讯录分组

                                        chState.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                                        addGroup.put(StringUtil
                                                .addDefaultDomain(nu
                                                        .getParticipantName()), nu
                                                .getParticipantPhone());
                                        addGroupTemp.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                                    } else if (nu.getPartnerType() == 1) {   //外网

                                        // An external participant is identified by name when it
                                        // has one, otherwise by phone. chState uses the same
                                        // value, so both lists agree.
                                        if (TextUtils.isEmpty(nu.getParticipantName())) {
                                            addphone.add(nu.getParticipantPhone());
                                            chState.add(StringUtil.addDefaultDomain(nu.getParticipantPhone()));
                                        } else {
                                            addphone.add(nu.getParticipantName());
                                            chState.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                                        }

                                    } else if (nu.getPartnerType() == 2) {   //手机

                                        // A mobile participant is stored as a one-number list
                                        // under its name, which replaces any earlier entry with
                                        // that name.
                                        ArrayList<String> phoneNumber = new ArrayList<String>();
                                        phoneNumber.add(nu.getParticipantPhone());
                                        chState.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                                        appContext.mobileContact.put(nu.getParticipantName(), phoneNumber);
                                    }

                                }
                            } else if (callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_IN_CALLING_ENTER) {
                                hostAccount = getResources().getString(R.string.me);
                            }
                        }
                        // The host comes from the conference. An empty owner name falls back to
                        // the owner jid, and an empty jid falls back to myJid. myContact is stored
                        // before the jid fallback, so its name can be the raw owner jid.
                        hostJid = phoneConference.getOwnerJid();
                        hostAccount = phoneConference.getOwnerName();
                        if (TextUtils.isEmpty(hostAccount)) {
                            hostAccount = hostJid;

                        }
                        mHostNumber = phoneConference.getOwnerPhone();

                        Contacts myContact = new Contacts();
                        myContact.setContactName(hostAccount);
                        myContact.setContactNum(mHostNumber);
                        appContext.myContact = myContact;

                        Logger.log(3, "do====ContacterForCallActivityCopy.parserIntent.getPhoneConference!=null && hostJid = " + hostJid +
                                ",  mHostNumber : " + mHostNumber);
                        if (TextUtils.isEmpty(hostJid)) {
                            hostJid = myJid;

                        }

                    } else {
                        Logger.log(3, "do====ContacterForCallActivityCopy.parserIntent.getPhoneConference==null or members ==null ");

                    }

                } else {
                    if (phoneConference != null && members != null) {


                        for (ConferenceParticipant nu : members) {
                            if (nu.getIsOwner() == 1) {
                                if (TextUtils.isEmpty(phoneConference.getOwnerName())) {
                                    phoneConference.setOwnerName(nu
                                            .getParticipantName());
                                } else {
                                    phoneConference.setOwnerName(phoneConference.getOwnerName());
                                }
                                if (TextUtils.isEmpty(phoneConference.getOwnerPhone())) {
                                    mHostNumber = nu
                                            .getParticipantPhone();
                                    phoneConference.setOwnerPhone(nu
                                            .getParticipantPhone());
                                } else {
                                    mHostNumber = phoneConference.getOwnerPhone();
                                }
                            }
                            Logger.log(3, "ContacterForCallActivityCopy.parserIntent  isCreate != 3 and  mHostNumber : " + mHostNumber);
                            // On this path participants are copied with status "init" instead of
                            // "default". Only repeat-all reaches the copy, because new meetings
                            // are handled in the branch above.
                            if (callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_REPEAT_CALL_ALL ||
                                    callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_NEW) {
                                if (nu.getIsOwner() == 1) {
                                    updateHostStatus("init");
                                } else {
                                    nu.setStatus("init");
                                    selectedContacts.add(nu);
                                    nu.setSeq(1);

                                    if (nu.getPartnerType() == 0) {

                                        chState_second.add(StringUtil
                                                .addDefaultDomain(nu
                                                        .getParticipantName()));
                                        chState.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                                    } else if (nu.getPartnerType() == 3) {

                                        chState.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                                        addGroup.put(StringUtil
                                                .addDefaultDomain(nu
                                                        .getParticipantName()), nu
                                                .getParticipantPhone());
                                        addGroupTemp.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                                    } else if (nu.getPartnerType() == 1) {

                                        if (TextUtils.isEmpty(nu.getParticipantName())) {
                                            addphone.add(nu.getParticipantPhone());
                                            chState.add(StringUtil.addDefaultDomain(nu.getParticipantPhone()));
                                        } else {
                                            addphone.add(nu.getParticipantName());
                                            chState.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                                        }

                                    } else if (nu.getPartnerType() == 2) {

                                        ArrayList<String> phoneNumber = new ArrayList<String>();
                                        phoneNumber.add(nu.getParticipantPhone());
                                        chState.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                                        appContext.mobileContact.put(nu.getParticipantName(), phoneNumber);
                                    }

                                }
                            } else if (callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_IN_CALLING_ENTER) {
                                hostAccount = getResources().getString(R.string.me);
                            }
                        }
                        hostJid = phoneConference.getOwnerJid();
                        hostAccount = phoneConference.getOwnerName();
                        if (TextUtils.isEmpty(hostAccount)) {
                            hostAccount = hostJid;

                        }
                        mHostNumber = phoneConference.getOwnerPhone();

                        Contacts myContact = new Contacts();
                        myContact.setContactName(hostAccount);
                        myContact.setContactNum(mHostNumber);
                        appContext.myContact = myContact;

                        Logger.log(3, "do====ContacterForCallActivityCopy.parserIntent.getPhoneConference!=null && hostJid = " + hostJid +
                                ",  mHostNumber : " + mHostNumber);
                        // Same fallback as for new meetings: with no owner jid in the conference,
                        // the current user's jid is used as host.
                        if (TextUtils.isEmpty(hostJid)) {
                            hostJid = myJid;

                        }

                    } else {
                        Logger.log(3, "do====ContacterForCallActivityCopy.parserIntent.getPhoneConference==null or members ==null ");

                    }
                }
            } else {
                hostAccount = getResources().getString(R.string.me);
            }

        }


        // hostAccount is logged at this point whatever the mode was, after every override above.
        Logger.log(3, "do====ContacterForCallActivityCopy.parserIntent isCreate != MISSED_CALL and  (111)   hostName:" + hostAccount);
        if (phoneConference != null) {
            Logger.log(3, "do====ContacterForCallActivityCopy.parserIntent:confName:" + phoneConference.getSubject());
            Logger.log(3, "do====ContacterForCallActivityCopy.parserIntent:getOwnerName:" + phoneConference.getOwnerName());
            Logger.log(3, "do====ContacterForCallActivityCopy.parserIntent:getOwnerPhone:" + phoneConference.getOwnerPhone());
            Logger.log(3, "do====ContacterForCallActivityCopy.parserIntent:getParticipant:" + phoneConference.getParticipants());
            Logger.log(3, "do====ContacterForCallActivityCopy.parserIntent:getOwnerJID:" + phoneConference.getOwnerJid());
        }
    }

}
