package com.raltarel.civetphone.data.dao;

import android.content.Context;

import com.raltarel.civetphone.model.bean.UserInfo;

import app.store.ContacterManager;
import app.store.VCardDao;

/** The friends of the account as the music and friend-circle views ask about them. */
public class FriendDao {

	public static FriendDao instance;
	public Context context;

	public FriendDao(Context context) {
		this.context = context;
	}

	public static FriendDao getInstance(Context context) {
		if (instance == null) {
			instance = new FriendDao(context);
		}
		return instance;
	}

	/** A friend both ways on the roster. */
	public boolean isFriend(String jid) {
		return ContacterManager.getInstance(context).isFriend(jid);
	}

	/** A user's name, nickname, signature and sex from the stored card. */
	public UserInfo getUserInfo(String jid) {
		return new UserInfo(jid, VCardDao.getInstance(context).getVCardInfo(jid));
	}
}
