/*
 * Builds outgoing chat messages, optionally stores them through MessageDao, and queues them for
 * background delivery over the remote IM connection. Every public sender ends up in buildMessage
 * through sendMessage or createMessage. Several senders only delegate to another. The built
 * message is attached to an Intent under "immessage.key" and enqueued. onHandleWork later reads
 * that extra back and hands it to NotifyService.remoteService. When that field is null or the call
 * throws, it sets direction -1, saves the message and broadcasts "roster.newmessage" with it.
 */
package com.raltarel.civetphone.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import androidx.core.app.JobIntentService;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.contact.MessageParser;
import app.message.BaseMsg;
import app.model2.PreferenceConfig;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import app.store.MessageDao;
import app.util.SelranoUtil;
import util.DateUtil;
import util.StringUtil;
import com.raltarel.civetphone.model.bean.IMMessage;
import app.util.ToastUtil;

import java.util.Calendar;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SendMsgService extends JobIntentService {
    public static void enqueueSend(Context context, Intent intent) {
        // JobIntentService requires the same job id, here 7, for every enqueueWork call that
        // targets this service class.
        JobIntentService.enqueueWork(context, SendMsgService.class, 7, intent);
    }

    public static IMMessage buildMessage(Context context, String content, String receiver, boolean save) {
        // The pattern ends in SSS, so the stored time carries milliseconds.
        String formatCalendar = DateUtil.formatCalendar(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
        PreferenceConfig loginConfig = SelranoUtil.getLoginConfig(context);
        BaseMsg parseMessage = MessageParser.parseMessage(content);
        parseMessage.setReply(false);
        parseMessage.setSecurityTime(0);
        // A parsed body without an id is treated as new and gets an id made from the default title
        // plus a random suffix. A body that already has an id is treated as forwarded, and its
        // forward count rises, for example from 0 to 1, before toXml re-serialises it.
        if (parseMessage.getMsgId() == null) {
            parseMessage.setMsgId(StringUtil.appendRandomSuffix(loginConfig.getDefaultTitle()));
        } else {
            parseMessage.setForward(parseMessage.getForward() + 1);
        }
        IMMessage iMMessage = new IMMessage();
        iMMessage.setReceiver(receiver);
        iMMessage.setNickname(loginConfig.getDefaultTitle().toLowerCase(Locale.ENGLISH));
        iMMessage.setAlias(loginConfig.getCustomTitle());
        iMMessage.setContent(parseMessage.toXml());
        iMMessage.setTime(formatCalendar);
        // Theme messages start in state 5 and every other type in state 1.
        if (parseMessage.getType() == BaseMsg.MsgType.theme) {
            iMMessage.setState(5);
        } else {
            iMMessage.setState(1);
        }
        iMMessage.setDirection(0);
        // Only a saved message gets a sequence number. When save is false or the insert returns
        // -1, seq keeps whatever IMMessage starts with, and trySendMessage reads a value of 0 or
        // less as a failure.
        if (save) {
            Long insertMessage = MessageDao.getInstance(context).insertMessage(iMMessage);
            if (insertMessage.longValue() != -1) {
                // The row id is narrowed from long to int here.
                iMMessage.setSeq(insertMessage.intValue());
            }
        }
        return iMMessage;
    }

    public static IMMessage createMessage(Context context, String content, String receiver) {
        return sendMessage(context, content, receiver, true);
    }

    /**
     * Returns as soon as the work is queued. Delivery and failure handling happen later in
     * onHandleWork, so the returned message does not reflect the outcome.
     */
    public static IMMessage sendMessage(Context context, String content, String receiver, boolean save) {
        IMMessage buildMessage = buildMessage(context, content, receiver, save);
        Intent intent = new Intent();
        intent.putExtra("immessage.key", buildMessage);
        intent.setClass(context, SendMsgService.class);
        enqueueSend(context, intent);
        return buildMessage;
    }

    public static void sendRoomMessage(Context context, String content, Intent intent) {
        // The receiver is the intent's "roomId" extra. Unlike trySendMessage, this reports success
        // without checking whether the message was stored.
        IMMessage createMessage = createMessage(context, content, intent.getStringExtra("roomId"));
        Intent broadcast = new Intent("roster.newmessage");
        broadcast.putExtra("immessage.key", createMessage);
        AppContext.getLocalBroadcastManager().sendBroadcast(broadcast);
        ToastUtil.show(context.getResources().getString(R.string.successfully_sent));
    }

    /**
     * Each item becomes its own saved and queued message. A null list sends nothing yet still
     * shows the success toast.
     */
    public static void sendToMany(Context context, List<String> list, String receiver) {
        if (list != null) {
            for (String content : list) {
                createMessage(context, content, receiver);
            }
        }
        ToastUtil.show(context.getResources().getString(R.string.successfully_sent));
    }

    /** Saves and sends the message body to the receiver; true when it was stored for sending. */
    public static boolean send(Context context, String content, String receiver) {
        return trySendMessage(context, content, receiver);
    }

    public static IMMessage sendMessage(Context context, String content, String receiver) {
        return createMessage(context, content, receiver);
    }

    public static void sendMessages(Context context, ArrayList<String> list, String receiver) {
        sendToMany(context, list, receiver);
    }

    public static void forwardMessages(Context context, ArrayList<String> list, String receiver) {
        sendToMany(context, list, receiver);
    }

    public static void sendBatch(Context context, ArrayList<String> list, String receiver) {
        sendToMany(context, list, receiver);
    }

    public static void sendForward(Context context, String content, Intent intent) {
        sendRoomMessage(context, content, intent);
    }

    public static boolean trySendMessage(Context context, String content, String receiver) {
        IMMessage createMessage = createMessage(context, content, receiver);
        // A seq of 0 or less means buildMessage got no row id, so failure is shown and nothing is
        // broadcast. createMessage has already queued the job either way.
        if (createMessage.getSeq() <= 0) {
            ToastUtil.show(context.getResources().getString(R.string.sending_fail));
            return false;
        }
        Intent intent = new Intent("roster.newmessage");
        intent.putExtra("immessage.key", createMessage);
        AppContext.getLocalBroadcastManager().sendBroadcast(intent);
        ToastUtil.show(context.getResources().getString(R.string.successfully_sent));
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHandleWork(Intent intent) {
        // Work with no intent or no message extra is dropped without any broadcast.
        if (intent == null) {
            return;
        }

        IMMessage iMMessage = intent.getParcelableExtra("immessage.key");

        if (iMMessage == null) {
            return;
        }

        // The static field is read once here, so a later change to it does not affect this job.
        IMConnection iMConnection = NotifyService.remoteService;

        if (iMConnection != null) {
            try {
                iMConnection.sendMessage(iMMessage);
                // Returning keeps a delivered message out of the failure path below; a
                // RemoteException falls through to it.
                return;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // No connection or the send failed: store the message as failed
        iMMessage.setDirection(-1);
        MessageDao.getInstance(getApplicationContext());
        MessageDao.saveMessage(iMMessage);
        // The broadcast carries the message with its direction already set to -1, so listeners
        // receive the failed state.
        Intent broadcast = new Intent("roster.newmessage");
        broadcast.putExtra("immessage.key", iMMessage);
        AppContext.getLocalBroadcastManager().sendBroadcast(broadcast);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


}
