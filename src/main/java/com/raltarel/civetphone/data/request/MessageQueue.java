package com.raltarel.civetphone.data.request;

import com.raltarel.civetphone.data.remote.LocationShareSender;

import app.api.CallbackSource;

/** The chat screen's location-share requests: ending the user's share in a chat. */
public class MessageQueue {

    public boolean stopShareLocation(CallbackSource.ResultListener listener, String userJid, String chatJid) {
        return new LocationShareSender().sendRequest(listener, userJid, chatJid);
    }

    /** Ends the share of the user (jid or user name) in the chat left. */
    public boolean sendRequest(CallbackSource.ResultListener listener, String user, String chatJid) {
        return stopShareLocation(listener, user, chatJid);
    }
}
