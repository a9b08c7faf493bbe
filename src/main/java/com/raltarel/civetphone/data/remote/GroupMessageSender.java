package com.raltarel.civetphone.data.remote;

import android.content.Context;

import java.util.List;

import com.raltarel.civetphone.model.bean.VCardInfo;

import api.VCardService;
import app.api.CallbackSource;
import data.HttpResponse;
import app.api.ObjectFactory;

/** Server requests of sent messages: recalling one and sending a broadcast (see SelranoServerApi). */
public class GroupMessageSender {

    public Context context;

    public GroupMessageSender(Context context) {
        this.context = context;
    }

    /** Recalls a message (sendRecallMsg/); the server's result code (200 when recalled), 0 on failure. */
    public int recallMessage(CallbackSource.ResultListener listener, String messageId, String roomJid, String user) {
        return ObjectFactory.vcardService(listener).sendRecallMsg(messageId, roomJid, user);
    }

    /** A person's card as the server has it (VCardService.getVCard). */
    public HttpResponse<VCardInfo> queryVCard(CallbackSource.ResultListener listener, String jid, String lastTime, String user) {
        return new VCardService(context).getVCard(listener, jid, lastTime, user);
    }

    /** Sends a broadcast message to the users (message/sendBroadcastToOrgLevel/); true when accepted. */
    public boolean send(CallbackSource.ResultListener listener, String sessionKey, String orgLevel, String content, List<String> users) {
        return ObjectFactory.vcardService(listener).sendBroadcastToOrgLevel(sessionKey, orgLevel, content, users);
    }
}
