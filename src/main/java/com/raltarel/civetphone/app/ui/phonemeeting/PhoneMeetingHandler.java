/*
 * Dispatches the Messages that PhoneMeetingAgent posts from its worker threads and broadcast
 * receiver to a single listener, on this handler's looper thread. msg.what picks the callback: 1
 * and 2 for creation, 3 repeat, 4 status, 5 cancel, 6 owner phone, 7 kick, 9 add, 10 to 12 pushed
 * broadcasts, 13 single recall. Each case reads only the arg1, arg2 or obj fields its callback
 * needs and ignores the rest.
 */
package com.raltarel.civetphone.app.ui.phonemeeting;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.raltarel.civetphone.model.bean.MeetingStatus;

import logging.Logger;
import app.model2.ConferenceParticipant;
import app.model2.PhoneConference;

/**
 * 电话会议消息处理，转交给监听者。
 */
public class PhoneMeetingHandler extends Handler {

    /**
     * Set once by the constructor; every case except 12 and unknown codes calls it, so it must not
     * be null.
     */
    public PhoneMeetingAgent.PhoneMeetingListener listener;
    public PhoneMeetingHandler(@NonNull PhoneMeetingAgent.PhoneMeetingListener listener){
        this.listener = listener;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            case 6: {
                Logger.log(Log.DEBUG, "do====PhoneMeetingHandler.CHANGE_MAJOR_NUMBER");
                // The raw server reply from updatePhone, which may be null; it is passed through
                // unparsed.
                String server_result = (String) msg.obj;
                listener.onMajorNumberChanged(server_result);
            }
                break;
            case 4:{
                Logger.log(Log.DEBUG, "do====PhoneMeetingHandler.GET_PHONE_MEETING_STATUS_SUCCESS");
                PhoneConference phoneConference = (PhoneConference) msg.obj;
                // May be null when the status query got no conference back; listeners must handle
                // that.
                listener.onParticipantStatus(phoneConference);
            }
                break;
            case 5:{
                // Either the server's raw reply, the string "noInternet" when offline, or null
                // when there was no reply.
                String obj = (String) msg.obj;
                Logger.log(Log.DEBUG, "do====PhoneMeetingHandler.CANCLE_PHONE_MEETING_SUCCESS");
                listener.onCancelMeetingResult(obj);
            }
                break;
            case 7:{
                Logger.log(Log.DEBUG, "do====PhoneMeetingHandler.KICK_MEMBER_SUCCESS");
                int flag = msg.arg1;
                ConferenceParticipant participant = (ConferenceParticipant) msg.obj;
                // flag is 200 for a participant who had already left, -1 offline, -10 for no or a
                // non-numeric reply, and otherwise the server code; participant may be null when
                // no name matched.
                listener.onKickMemberResult(flag, participant);
            }
                break;
            case 9:{
                Logger.log(Log.DEBUG, "do====PhoneMeetingHandler.ADD_MEMBER_SUCCESS");
                int flag = msg.arg1;
                // msg.obj (the MeetingResult or FormType.result) is ignored; only the code and the
                // caller's request code are passed on.
                listener.onAddMemberResult(flag, msg.arg2);
            }
                break;
            case 1:
            {
                Logger.log(Log.DEBUG, "do====PhoneMeetingHandler.createPhoneMeetingSuccess");
                String meetingId = (String) msg.obj;
                int flag = msg.arg1;
                // meetingId is null when the server gave no result or the device was offline (flag
                // -4).
                listener.onCreateMeetingResult(flag, meetingId);
            }
                break;
            case 2:{
                Logger.log(Log.DEBUG, "do====PhoneMeetingHandler.CREATE_PHONE_MEETING_FAILED");
                listener.onCreateMeetingFailed();
            }
                break;
            case 3:{
                Logger.log(Log.DEBUG, "do====PhoneMeetingHandler.RECALL_PHONE_MEETING_SUCCESS");
                String result = null;
                if(msg.obj != null) {
                    // Only a String meeting id is ever placed in obj for what 3, so this cast
                    // holds; with no server result, obj stays null.
                    result = (String) msg.obj;
                }
                int resultCode = msg.arg1;
                listener.onRepeatMeetingResult(resultCode, result);
            }
                break;
            case 13:
            {
                Logger.log(Log.DEBUG, "do====PhoneMeetingHandler.RECALL_SINGLE_MEMBER");
                // The MeetingResult in msg.obj is not passed on; the listener learns only that one
                // recall finished.
                listener.onRecallSingleMember();
            }
                break;
            case 10:{
                Logger.log(Log.DEBUG, "do====PhoneMeetingHandler.RECEIVE_METTINGSTATUS_ACTION");
                MeetingStatus meetingStatus = (MeetingStatus) msg.obj;
                listener.onMeetingStatusChanged(meetingStatus);
            }
                break;
            case 11:{
                // arg1, set to 200 by the receiver, is ignored here; only the closed conference id
                // is passed on.
                listener.onMeetingClosed((String) msg.obj);
            }
                break;
            case 12:{
                // Owner-has-no-phone broadcasts end here with only a log line; no listener method
                // is called.
                Logger.log(Log.DEBUG, "do====PhoneMeetingHandler.RECEIVE_METTINGOWNERNOPHONE_ACTION");
            }
                break;
            // Any code without a case, including 8, is silently dropped.
            default:
                break;
        }
    }
}
