package com.raltarel.civetphone.data.remote;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;

/**
 * Asks a public account for the messages of a menu entry (ClickMenu with the entry's code and the
 * subscriber, see PublicSrvMessageApi); the account answers with chat messages.
 */
public class MessageHistoryService {

    public static MessageHistoryService instance;
    public Context context;

    public MessageHistoryService(Context context) {
        this.context = context;
    }

    public static synchronized MessageHistoryService getInstance(Context context) {
        if (instance == null) {
            instance = new MessageHistoryService(context);
        }
        return instance;
    }

    public void fetchMessages(CallbackSource.ResultListener listener, String menuCode, String subscriber) {
        ObjectFactory.publicSrvMessageService(listener).clickMenu(menuCode, subscriber);
    }
}
