package com.raltarel.civetphone.data;

import android.content.Context;

import com.raltarel.civetphone.app.AppContext;

import app.store.MessageDao;

/** The chat history with one user, as the contact screens clear it when the contact is removed. */
public class ChatStore {

	public static ChatStore instance;
	public Context context;

	public ChatStore(Context context) {
		this.context = context;
	}

	public static ChatStore getInstance(Context context) {
		if (instance == null) {
			instance = new ChatStore(context);
		}
		return instance;
	}

	/** Deletes the chat with the user. */
	public int deleteChat(String jid) {
		return MessageDao.getInstance(context).deleteChat(jid);
	}

	/** Deletes everything the user said, in the chat with them and in rooms. */
	public static int deleteByUser(String jid) {
		return MessageDao.getInstance(AppContext.getAppContext()).deleteMessagesByUser(jid);
	}
}
