package com.raltarel.civetphone.data.service;

import android.content.Context;

import app.account2.AiTestClient;
import app.api.CallbackSource;

/** Asks the chat assistant (ai/aitest, see AiTestClient) a question in a chat. */
public class AiQueryService {

    public Context context;

    public AiQueryService(Context context) {
        this.context = context;
    }

    /** The assistant's answer, or null on failure. */
    public String query(CallbackSource.ResultListener listener, String roomJid, String user, String question) {
        AiTestClient client = new AiTestClient();
        client.setListener(listener);
        return client.sendRequest(roomJid, user, question);
    }
}
