/*
 * Runs phone-conference server operations off the UI thread and reports each outcome to a
 * PhoneMeetingListener. Most operations check connectivity, then start a new Thread that calls
 * FormApi and usually turns the reply into an int code (-10 when it is missing or not numeric).
 * Each posts a Message whose what value picks the listener callback in PhoneMeetingHandler. A
 * StatusReceiver, registered on the local broadcast manager by the constructor, forwards pushed
 * status, close and owner-no-phone events through the same handler. Successful create, cancel and
 * status calls also update local records through PhoneConferenceManager, and release must be
 * called to unregister the receiver.
 */
package com.raltarel.civetphone.app.ui.phonemeeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.MeetingStatus;
import app.util.ToastUtil;

import api.bridge.FormApi;
import app.api.DefaultResultListener;
import logging.Logger;
import app.model2.ConferenceParticipant;
import app.model2.MeetingResult;
import app.model2.PhoneConference;
import app.store.PhoneConferenceManager;
import util.StringUtil;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smackx.pubsub.FormType;

/**
 * 电话会议后台处理类
 */
public class PhoneMeetingAgent {
    /**
     * 监听界面及界面与后台通信回调
     */
    public interface PhoneMeetingListener
    {
        /**
         * 电话会议创建结果
         */
        void onCreateMeetingResult(int result, String meetingId);
        /**
         * Reached through what 2, posted by createPhoneMeeting when appContext.myContact is null,
         * so no server call was made.
         */
        void onCreateMeetingFailed();
        /**
         * result is the parsed server code, or -1 offline and -10 for a missing or unparsable
         * reply; requestCode is the value the caller passed to addMember, echoed back unchanged in
         * arg2.
         */
        void onAddMemberResult(int result, int requestCode);

        /**
         * 踢出成员结果
         */
        void onKickMemberResult(int result, ConferenceParticipant conferenceParticipant);

        /**
         * 主叫关闭了会议
         */
        void onMeetingClosed(String confId);

        /**
         * 获取会议状态结果
         */
        void onParticipantStatus(PhoneConference phoneConference);

        /**
         * 取消电话会议结果
         */
        void onCancelMeetingResult(String result);
        /**
         * Called once per reCall server reply (what 13); the MeetingResult placed in msg.obj is
         * not passed on. An offline reCall only shows a toast and never reaches this callback.
         */
        void onRecallSingleMember();

        /**
         * 重呼此电话会议的结果
         */
        void onRepeatMeetingResult(int result, String repeatedMeetigngId);

        /**
         * 修改主叫号码结果
         */
        void onMajorNumberChanged(String phone);
        
        /**
         * 会议状态变更
         */
        void onMeetingStatusChanged(MeetingStatus meetingStatus);
    }

    /**
     * Registered in the constructor and set to null by release, which makes a second release a
     * no-op.
     */
    public StatusReceiver statusReceiver = null;
    /**
     * Every background thread and the receiver post here, so the listener always runs on the
     * looper this handler was bound to.
     */
    public Handler handler = null;
    /**
     * Read from the reCall and updatePhone threads through getAppContext; it must be set before
     * any of those run.
     */
    public AppContext appContext;

    /**
     * Must run on a thread with a Looper, because PhoneMeetingHandler uses the no-argument Handler
     * constructor, which binds to the current thread's looper. The handler is built before the
     * receiver is registered, since onReceive posts to it straight away.
     */
    public PhoneMeetingAgent(AppContext appContext, PhoneMeetingListener listener)
    {
        statusReceiver = new StatusReceiver();
        handler = new PhoneMeetingHandler(listener);

        IntentFilter filter = new IntentFilter();
        filter.addAction("metting_change_status");
        filter.addAction("metting_status_close");
        filter.addAction("metting_owner_nophone");
        this.appContext = appContext;

        // The registration lasts until release is called; until then the receiver keeps this
        // agent, and through the handler the listener, reachable.
        AppContext.getLocalBroadcastManager().registerReceiver(statusReceiver, filter);
    }

    /**
     * Converts the three registered broadcast actions into handler messages, so the listener sees
     * pushed events in the same way as replies to its own requests.
     */
    public class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log(Log.DEBUG,"do====PhoneMeetingAgent.onReceive:action"+action);
            if ("metting_change_status".equals(action)) {
                MeetingStatus meetingStatus = (MeetingStatus)intent.getSerializableExtra("meeting");
                Message msg = new Message();
                // what 10 becomes onMeetingStatusChanged with the deserialized MeetingStatus.
                msg.what = 10;
                msg.obj = meetingStatus;
                handler.sendMessage(msg);
            } else if("metting_status_close".equals(action))
            {
                String confId = intent.getStringExtra("confId");
                // 对方把这个 id 干掉了
                Message msg = new Message();
                // arg1 200 goes with what 11, but the handler reads only msg.obj (the closed
                // conference id) for that case.
                msg.arg1 = 200;
                msg.obj = confId;
                msg.what = 11;
                handler.sendMessage(msg);
            } else if ("metting_owner_nophone".equals(action)) {
                // what 12 is only logged by the handler; no listener callback follows.
                handler.sendEmptyMessage(12);
            }

        }
    }

    /**
     * Plain creation: not a major-phone call, no record id and no missed number, so the
     * nine-argument createPhoneMeeting builds the owner number from myContact.
     */
    public void createPhoneMeetingSimple(final AppContext appContext, final String meetingName, final List<String> selranoContactList, final HashMap<String, String> phoneContact, final List<String> phoneJids)
    {
        createPhoneMeeting(appContext, meetingName, selranoContactList, phoneContact, phoneJids, false, null, null, null);
    }

    /**
     * Same as createPhoneMeetingSimple; this five-argument overload only forwards to it.
     */
    public void createPhoneMeeting(AppContext appContext, String meetingName, List<String> selranoContactList, HashMap<String, String> phoneContact, List<String> phoneJids) {
        createPhoneMeetingSimple(appContext, meetingName, selranoContactList, phoneContact, phoneJids);
    }

    /**
     * Calls a missed-call conference back: roomId is sent as the record identifier and the missed
     * number is added to the dialled numbers.
     */
    public void callBackPhoneMeeting(AppContext appContext, String meetingName, List<String> selranoContactList, HashMap<String, String> phoneContact, List<String> dialNewJids, boolean isMajor, String majorPhone, String roomId, String missNumber) {
        // Unlike the plain overloads, this passes roomId as urecordIdentifierStr and a non-null
        // missNumber, which switches createPhoneMeeting into the missed-call branch.
        createPhoneMeeting(appContext, meetingName, selranoContactList, phoneContact, dialNewJids, isMajor, majorPhone, roomId, missNumber);
    }

    public void addMembers(AppContext context, String conferenceIdentifier, List<String> selranoJids, List<String> groupJids, List<String> phoneJids, Map<String, ArrayList<String>> mobileContact, int requestCode) {
        addMember(context, conferenceIdentifier, selranoJids, groupJids, phoneJids, mobileContact, requestCode);
    }

    public void recall(int type, String sipJid, String repeatedMeetigngId, boolean value, String urecordIdentifierStr) {
        reCall(type, sipJid, repeatedMeetigngId, value, urecordIdentifierStr);
    }

    /**
     * do！！！ 创建新的电话会议
     */
    public void createPhoneMeeting(final AppContext appContext, final String meetingName, final List<String> selranoContactList, final HashMap<String, String> phoneContact, final List<String> dialNewJids, final boolean isMajor, final String majorPhone, final String urecordIdentifierStr, final String missNumberStr) {
        // Connectivity is checked on the caller's thread; offline, no thread starts and the
        // listener gets code -4 at once.
        Logger.log(Log.ERROR,"do====PhoneMeetingAgent.createPhoneMeeting  enter ownerPhone : " + majorPhone);
        boolean ret = SystemUtil.isNetworkConnected(AppContext.getAppContext());
        if(ret) {
            new Thread(){
                @Override
                public void run() {
                    super.run();

                    // Runs on the new thread, so the blocking FormApi calls below never run on the
                    // looper thread.
                    FormApi formApi = new FormApi(appContext);


                    //通知服务器
                    //do！！！ 创建会议
                    if (appContext.myContact != null) {
                        Logger.log(Log.DEBUG, "do====PhoneMeetingAgent.createPhoneMeeting  appContext.myContact : " + appContext.myContact.toString());

                        // A null prefix becomes a single space, which phone.trim() removes when
                        // the number is sent. For example, prefix null and phone "123" give "
                        // 123", and "123" is uploaded.
                        String phone = appContext.myContact.getPhonePrefix() == null ? " " : appContext.myContact.getPhonePrefix();
                        phone += appContext.myContact.getPhone();
                        String ownerPhone = phone;
                        // With isMajor, majorPhone replaces both the sent number and the stored
                        // owner; otherwise the server gets prefix plus phone while the local
                        // record stores the phone without its prefix.
                        if (isMajor) {
                            phone = majorPhone;
                            ownerPhone = phone;
                        } else {
                            ownerPhone = appContext.myContact.getPhone();
                        }

                        MeetingResult result = null;
                        List<String> jids = new ArrayList<>();
                        // Only the keys of phoneContact are uploaded as jids; its values are not
                        // sent here.
                        if (phoneContact != null) {
                            for (Map.Entry<String, String> entry : phoneContact.entrySet()) {
                                jids.add(entry.getKey());
                            }
                        }
                        // When a missed-call number is given, it is appended to the caller's
                        // dialNewJids list itself. The selrano contact list is then left out of the
                        // upload.
                        if ((dialNewJids != null) && (missNumberStr != null)) {
                            // This mutates the caller's list, so calling again with the same list
                            // and missed number adds the number a second time.
                            dialNewJids.add(missNumberStr);
                            result = formApi.createContactMetting(new DefaultResultListener(), meetingName, phone.trim() ,null, jids, dialNewJids, appContext.mobileContact, urecordIdentifierStr);
                        } else {
                            result = formApi.createContactMetting(new DefaultResultListener(), meetingName, phone.trim() , selranoContactList, jids, dialNewJids, appContext.mobileContact, urecordIdentifierStr);
                        }

                        // Local members are stored only when the server answers "200"; any other
                        // reply, or none, leaves the local store unchanged.
                        if(result != null && result.getResult().equals("200")){
                            Logger.log(Log.DEBUG, "do====PhoneMeetingAgent.createPhoneMeetingSuccess  create metting successful ！！！ phone : " + phone);
                            PhoneConferenceManager phoneConferenceManager = PhoneConferenceManager.getInstance(appContext);
                            Logger.log(Log.DEBUG,"do====PhoneMeetingAgent.createPhoneMeetingSuccess  create metting successful ！！！ missedCallPhoneNumber : " + missNumberStr);
                            int insertResult = 0;
                            // In the missed-call case, dialNewJids (which now holds the missed
                            // number) is left out of the local insert, while selranoContactList,
                            // which was not uploaded, is still stored.
                            if (missNumberStr != null) {
                                insertResult = phoneConferenceManager.insertPhoneConferenceMembers(result.getMeetingId(), meetingName, ownerPhone, selranoContactList, phoneContact, null, appContext.mobileContact);
                            } else {
                                insertResult = phoneConferenceManager.insertPhoneConferenceMembers(result.getMeetingId(), meetingName, ownerPhone, selranoContactList, phoneContact, dialNewJids, appContext.mobileContact);
                            }
                            Logger.log(Log.DEBUG,"do====PhoneMeetingAgent.createPhoneMeetingSuccess  create metting successful ！！！ insertResult :" + insertResult);
                        } else {
                            Logger.log(Log.ERROR,"do====PhoneMeetingAgent.createPhoneMeetingSuccess  create metting failed ！！！ ");
                        }

                        // -10 stands for no reply or a non-numeric reply. For example, " 200 "
                        // becomes 200 after trim, and "ok" becomes -10.
                        int resultCode = -10;
                        if(result != null) {
                            try {
                                resultCode = Integer.valueOf(result.getResult().trim());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                Logger.log(Log.ERROR, "do====RepeatCallPhoneMettingActivity.resultCode cannot cast to int");
                                resultCode = -10;
                            }
                        }

                        Message msg = new Message();
                        if(result != null) {
                            Logger.log(Log.DEBUG,"do====PhoneMeetingAgent.createPhoneMeetingSuccess  result.getJids(): " + result.getJids());
                            // Without a server result, msg.obj stays null, so
                            // onCreateMeetingResult receives a null meeting id.
                            msg.obj = result.getMeetingId();
                        }
                        Logger.log(Log.DEBUG,"do====PhoneMeetingAgent.createPhoneMeetingSuccess  resultCode: " + resultCode);
                        msg.arg1 = resultCode;
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else {
                        // No current contact means no owner number can be built; what 2 reaches
                        // onCreateMeetingFailed, and no result code is sent.
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        } else {
            // Offline creation reports -4 through the normal result callback (what 1) and not
            // through the failure callback.
            Message msg = new Message();
            msg.arg1 = -4;
            msg.what = 1;
            handler.sendMessage(msg);
        }

    }

    /**
     * Only the receiver is removed; threads that are already running still post to handler, so
     * their listener callbacks can arrive after release.
     */
    public void release()
    {
        if(statusReceiver != null) {
            AppContext.getLocalBroadcastManager().unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }
    }

    /**
     * Picks the participant whose name equals the user part of jid. If several match, the last one
     * wins, and if none match, null is reported with the result.
     */
    public void kickMember(List<ConferenceParticipant> participantArrayList, String jid, Context mContext,String conferenceIdentifier)
    {
        Logger.log(Log.ERROR,"do====PhoneMeetingAgent.kickMember   members: "+participantArrayList);
        Logger.log(Log.ERROR,"do====PhoneMeetingAgent.kickMember   meetingId: "+conferenceIdentifier);
        Logger.log(Log.ERROR,"do====PhoneMeetingAgent.kickMember   clicked_jid: "+jid);
        ConferenceParticipant conferenceParticipant = null;
        boolean falg = true;
        for (ConferenceParticipant conference_participant : participantArrayList) {
            if (conference_participant.getParticipantName().equals(StringUtil.getUserPart(jid))) {

                Logger.log(Log.ERROR,"do====PhoneMeetingAgent.kickMember   participant.getStatus(): "+conference_participant.getStatus());
                Logger.log(Log.ERROR,"do====PhoneMeetingAgent.kickMember   participant.getConferenceIdentifier(): "+conference_participant.getConferenceIdentifier());
                // The given conference id is written onto the matched participant before it is
                // reported, so the listener sees the id of the meeting being edited.
                conference_participant.setConferenceIdentifier(conferenceIdentifier);
                // A participant already in an ended or unreached state needs no server kick; falg
                // becomes false, and 200 is reported at once.
                switch (conference_participant.getStatus()){
                    case "disconnected":
                    case "hangup":
                    case "cannotcall":
                    case "busy":
                    case "over":
                    case "noanswer":
                    case "nophones":
                    case "deleted":
                    case "notcall":
                        falg = false;
                        conferenceParticipant = conference_participant;
                        break;
                    default:
                        conferenceParticipant = conference_participant;
                        break;
                }
            }
        }
        Logger.log(Log.ERROR,"do====PhoneMeetingAgent.kickMember   isConnected: "+falg);
        if (falg) {
            // 服务器踢人 踢人需要有回调，如果发生异常返回异常
            if(SystemUtil.isNetworkConnected(AppContext.getAppContext())) {
                // Captured in a local variable so the anonymous thread reads a fixed participant
                // reference.
                ConferenceParticipant meeting = conferenceParticipant;
                new Thread()
                {
                    @Override
                    public void run() {
                        FormApi meetingKing = new FormApi(mContext);
                        // The full jid is sent to the server, not the user part that was used for
                        // matching.
                        String resultflag = meetingKing.kickMemberContactMetting(new DefaultResultListener(), conferenceIdentifier, jid);
                        int resultCode = -10;
                        if(resultflag != null) {
                            try {
                                resultCode = Integer.valueOf(resultflag.trim());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                Logger.log(Log.ERROR, "do====RepeatCallPhoneMettingActivity.resultCode cannot cast to int");
                                resultCode = -10;
                            }
                        }
                        Message msg = new Message();
                        msg.obj = meeting;
                        msg.what = 7;
                        msg.arg1 = resultCode;
                        handler.sendMessage(msg);
                        super.run();
                    }
                }.start();
            } else {
                Message msg = new Message();
                msg.obj = conferenceParticipant;
                msg.what = 7;
                // Offline kick is reported as -1 with the participant, so the listener can tell it
                // apart from a server reply.
                msg.arg1 = -1;
                handler.sendMessage(msg);
            }
        } else {
            Message msg = new Message();
            msg.obj = conferenceParticipant;
            msg.what = 7;
            // A participant who is already disconnected counts as removed: 200 is reported without
            // any server call.
            msg.arg1 = 200;
            handler.sendMessage(msg);
        }
    }

    public void addMember(final AppContext context, final String conferenceIdentifier, List<String> selranoJids, List<String> groupJids, List<String> phoneJids, Map<String, ArrayList<String>> mobileContact, final int requestCode) {
        Logger.log(Log.ERROR,"do====PhoneMeetingAgent.addMember");
        Logger.log(Log.DEBUG,"do====PhoneMeetingAgent.addMember.meetingId:"+conferenceIdentifier);
        Logger.log(Log.DEBUG,"do====PhoneMeetingAgent.addMember.selranoJidList:"+selranoJids);
        Logger.log(Log.DEBUG,"do====PhoneMeetingAgent.addMember.groupJidList:"+groupJids);
        Logger.log(Log.DEBUG,"do====PhoneMeetingAgent.addMember.phoneList:"+phoneJids);
        Logger.log(Log.DEBUG,"do====PhoneMeetingAgent.addMember.phoneContact:"+mobileContact);
        boolean ret = SystemUtil.isNetworkConnected(AppContext.getAppContext());
        if(ret) {
            new Thread() {
                @Override
                public void run() {
                    FormApi meetingKing = new FormApi(context);
                    // false and null mean no recall flag and no record identifier; reCall type 1
                    // is the only caller that passes real values here.
                    MeetingResult result = meetingKing.addMemberContactMetting(new DefaultResultListener(),
                            conferenceIdentifier, selranoJids, groupJids, phoneJids, mobileContact, false, null);

                    int resultCode = -10;
                    if (result == null) {
                        Logger.log(Log.ERROR, "do====result == null");
                        // A null reply is reported as -10, the same as an unparsable one.
                        resultCode = -10; // think as -10
                    } else {
                        try {
                            resultCode = Integer.valueOf(result.getResult().trim());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            Logger.log(Log.ERROR, "do====PhoneMeetingAgent.NumberFormatException");
                            resultCode = -10;
                        }
                    }
                    Message msg = new Message();
                    msg.obj = result;
                    msg.what = 9;
                    msg.arg1 = resultCode;
                    // requestCode travels in arg2, so the listener can match this reply to its
                    // request.
                    msg.arg2 = requestCode;
                    getHandler(PhoneMeetingAgent.this).sendMessage(msg);
                }
            }.start();
        } else {
            Message msg = new Message();
            // Offline, only arg1 -1 and arg2 matter; the handler ignores msg.obj for what 9.
            msg.obj = FormType.result;
            msg.what = 9;
            msg.arg1 = -1;
            msg.arg2 = requestCode;
            handler.sendMessage(msg);
        }
    }

    /**
     * No connectivity check: the request is always attempted, and what 4 is posted even when the
     * reply is null.
     */
    public void getParticipantStatus(final Context context, final PhoneConference phoneConference) {
        Logger.log(Log.ERROR,"do====PhoneMeetingAgent.getParticipantStatus");
        new Thread(){
            @Override
            public void run() {
                super.run();
                FormApi meetingKing = new FormApi(context);
                PhoneConference friend = meetingKing.getConferenceStateInProgress(new DefaultResultListener(), phoneConference.getConferenceIdentifier());
                if(friend != null) {
                    PhoneConferenceManager phoneConferenceManager = PhoneConferenceManager.getInstance(context);
                    // The local record takes the server status only when a conference came back,
                    // so a failed query leaves stored state unchanged.
                    phoneConferenceManager.updateConferenceStatus(friend.getConferenceIdentifier(), friend.getStatus());
                }
                Message msg = new Message();
                msg.what = 4;
                msg.obj = friend;
                handler.sendMessage(msg);
            }
        }.start();
    }

    public void cancelMeeting(final String conferenceIdentifier, final Context context)
    {
        Logger.log(Log.ERROR,"do====PhoneMeetingAgent.cancleMeetting");
        boolean ret = SystemUtil.isNetworkConnected(AppContext.getAppContext());
        // Offline, the listener gets the string "noInternet" in place of a server reply.
        if(ret) {
            new Thread() {
                @Override
                public void run() {

                    //do！！！ 删除会议

                    FormApi meetingKing = new FormApi(context);
                    String result = meetingKing.endConference(new DefaultResultListener(), conferenceIdentifier);

                    int resultCode = -10;
                    if(result != null) {
                        try {
                            resultCode = Integer.valueOf(result.trim());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            Logger.log(Log.ERROR, "do====RepeatCallPhoneMettingActivity.resultCode cannot cast to int");
                            resultCode = -10;
                        }
                    }
                    // Only a parsed 200 marks the conference "interrupt" locally; the listener
                    // still gets the raw reply string and not the code.
                    if (resultCode == 200){
                        PhoneConferenceManager phoneConferenceManager = PhoneConferenceManager.getInstance(context);
                        int updateResult = phoneConferenceManager.updateConferenceStatus(conferenceIdentifier, "interrupt");
                        Logger.log(Log.DEBUG,"do====PhoneMeetingAgent.cancleMeetting  updateResult = " + updateResult);
                    }
                    Logger.log(Log.DEBUG,"do====PhoneMeetingAgent.cancleMeetting  result = " + result);
                    Message msg = new Message();
                    msg.obj = result;
                    msg.what = 5;
                    getHandler(PhoneMeetingAgent.this).sendMessage(msg);
                    super.run();
                }
            }.start();
        } else {
            Message msg = new Message();
            msg.obj = "noInternet";
            msg.what = 5;
            handler.sendMessage(msg);
        }
    }

    /**
     * do！！！ 没有保持在场呼叫未呼通的电话，重新呼叫电话
     * @param type 呼叫类型
     * @param sipJid 呼叫的对象
     * @param repeatedMeetigngId
     * @param value
     */
    public void reCall(int type, String sipJid, String repeatedMeetigngId, boolean value, String urecordIdentifierStr){
        Logger.log(Log.ERROR,"do====PhoneMeetingAgent.reCall");
        boolean ret = SystemUtil.isNetworkConnected(AppContext.getAppContext());
        if(ret) {
            if (type == 1) {
                new Thread() {
                    @Override
                    public void run() {
                        List<String> phoneList = new ArrayList<String>();
                        // The user part is used both as the dialled number and, in type 2, as the
                        // key into mobileContact.
                        String sipString = StringUtil.getUserPart(sipJid);
                        phoneList.add(sipString);
                        FormApi meetingKing = new FormApi(getAppContext(PhoneMeetingAgent.this));
                        MeetingResult result = meetingKing.addMemberContactMetting(new DefaultResultListener(), repeatedMeetigngId, null, null, phoneList, null, value, urecordIdentifierStr);
                        Message msg = new Message();
                        msg.obj = result;
                        msg.what = 13;
                        getHandler(PhoneMeetingAgent.this).sendMessage(msg);
                    }
                }.start();
            } else if (type == 2) {
                new Thread() {
                    @Override
                    public void run() {
                        HashMap<String, ArrayList<String>> phoneList = new HashMap<String, ArrayList<String>>();
                        // The map is keyed by the full jid, but the numbers are looked up by its
                        // user part; an absent entry puts a null value in the map.
                        phoneList.put(sipJid, getAppContext(PhoneMeetingAgent.this).mobileContact.get(StringUtil.getUserPart(sipJid)) );
                        FormApi meetingKing = new FormApi(getAppContext(PhoneMeetingAgent.this));
                        MeetingResult result = meetingKing.addMemberContactMetting(new DefaultResultListener(), repeatedMeetigngId, null, null, null, phoneList, false, null);
                        Logger.log(Log.DEBUG, "PhoneMeetingAgent.reCall  type = PHONE_CONTACT and result: " + result);
                        Message msg = new Message();
                        msg.obj = result;
                        msg.what = 13;
                        getHandler(PhoneMeetingAgent.this).sendMessage(msg);
                    }
                }.start();
            } else if (type == 3) {
                new Thread() {
                    @Override
                    public void run() {
                        List<String> selranoList = new ArrayList<String>();
                        selranoList.add(sipJid);
                        FormApi meetingKing = new FormApi(getAppContext(PhoneMeetingAgent.this));
                        MeetingResult result = meetingKing.addMemberContactMetting(new DefaultResultListener(), repeatedMeetigngId, null, selranoList, null, null, false, null);
                        Logger.log(Log.DEBUG, "PhoneMeetingAgent.reCall  type = SELRANO_CONTACT and result: " + result);
                        Message msg = new Message();
                        msg.obj = result;
                        msg.what = 13;
                        getHandler(PhoneMeetingAgent.this).sendMessage(msg);
                    }
                }.start();
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        List<String> groupList = new ArrayList<String>();
                        groupList.add(sipJid);
                        FormApi meetingKing = new FormApi(getAppContext(PhoneMeetingAgent.this));
                        MeetingResult result = meetingKing.addMemberContactMetting(new DefaultResultListener(), repeatedMeetigngId, groupList, null, null, null, false, null);
                        Logger.log(Log.DEBUG, "PhoneMeetingAgent.reCall  type = SELRANO_CONTACT and result: " + result);
                        Message msg = new Message();
                        msg.obj = result;
                        msg.what = 13;
                        getHandler(PhoneMeetingAgent.this).sendMessage(msg);
                    }
                }.start();
            }
        } else {
            // Offline recall only shows a toast; no message is posted, so the listener gets no
            // callback.
            ToastUtil.show(AppContext.getAppContext().getResources().getString(R.string.io_exception));
        }
    }

    /**
     * No connectivity check. The reply's meeting id, which is null when there is no reply, and its
     * parsed code reach onRepeatMeetingResult through what 3.
     */
    public void repeatMeeting(final Context context, final PhoneConference phoneConference)
    {
        Logger.log(Log.ERROR,"do====PhoneMeetingAgent.repeatmeetting");
        new Thread(){
            @Override
            public void run() {
                super.run();
                FormApi meetingKing = new FormApi(context);
                MeetingResult result = meetingKing.repeatCallConference(new DefaultResultListener(), phoneConference);
                Message msg = new Message();
                int resultCode = -10;
                if(result != null) {
                    msg.obj = result.getMeetingId();
                    try {
                        resultCode = Integer.valueOf(result.getResult().trim());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Logger.log(Log.ERROR, "do====PhoneMeetingAgent.NumberFormatException");
                        resultCode = -10;
                    }
                } else {
                    resultCode = -10;
                }
                msg.arg1 = resultCode;
                msg.what = 3;
                getHandler(PhoneMeetingAgent.this).sendMessage(msg);
            }
        }.start();
    }

    /**
     * Sends the current contact's number as the new owner phone for confIdentify, with no
     * connectivity check, and reports the raw reply string through what 6.
     */
    public void updatePhone(final String confIdentify){
        Logger.log(Log.ERROR,"do====PhoneMeetingAgent.updatePhone");
        new Thread(){
            @Override
            public void run() {
                super.run();
                FormApi meetingKing = new FormApi(getAppContext(PhoneMeetingAgent.this));
                // The prefix is dropped when the phone type is 0 or 2 or the prefix is blank;
                // otherwise it is put in front, so prefix "P" and phone "123" give "P123".
                String phone = ((AppContext)AppContext.getAppContext()).myContact.getPhoneType() == 0 || ((AppContext)AppContext.getAppContext()).myContact.getPhoneType() == 2 ||StringUtil.isBlank(((AppContext)AppContext.getAppContext()).myContact.getPhonePrefix()) ? ((AppContext)AppContext.getAppContext()).myContact.getPhone():((AppContext)AppContext.getAppContext()).myContact.getPhonePrefix()+((AppContext)AppContext.getAppContext()).myContact.getPhone();
                String result = meetingKing.updateOwnerPhone(new DefaultResultListener(), confIdentify, phone);
                Message msg = new Message();
                msg.obj = result;
                msg.what = 6;
                getHandler(PhoneMeetingAgent.this).sendMessage(msg);
            }
        }.start();
    }

    /**
     * Used by the anonymous threads; it returns the same field that they read directly as handler
     * elsewhere.
     */
    public static Handler getHandler(PhoneMeetingAgent phoneMeetingAgent){
        return phoneMeetingAgent.handler;
    }

    /**
     * Gives the anonymous threads in reCall and updatePhone the AppContext that was stored at
     * construction.
     */
    public static AppContext getAppContext(PhoneMeetingAgent phoneMeetingAgent){
        return phoneMeetingAgent.appContext;
    }

}
