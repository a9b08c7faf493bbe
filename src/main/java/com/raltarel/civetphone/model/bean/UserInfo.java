package com.raltarel.civetphone.model.bean;

import android.content.Context;

import java.io.Serializable;

import app.model2.PreferenceConfig;
import app.store.VCardDao;
import app.util.SelranoUtil;
import util.StringUtil;

/** A user's name, nickname, signature and sex, from the user's profile card. */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String jid;
	public String userName;
	public String nickName;
	public String signature;
	public String sex = "";
	/** The password of the hidden chats (the user's preference "hidden_pwd"); empty when none is set. */
	public String hiddenKey;

	public UserInfo() {
	}

	public UserInfo(String jid, VCardInfo card) {
		this.jid = jid;
		this.userName = StringUtil.getUserPart(jid);
		if (card != null) {
			this.nickName = card.getNickname();
			this.signature = card.getSignature();
			this.sex = card.getSex() == null ? "" : card.getSex();
		}
	}

	/** The signed-in user. */
	public static UserInfo getInstance(Context context) {
		PreferenceConfig config = SelranoUtil.getLoginConfig(context);
		String jid = StringUtil.buildJid(config.getUsername(), config.getServerName());
		UserInfo info = new UserInfo(jid, VCardDao.getInstance(context).getVCardInfo(jid));
		if (StringUtil.isBlank(info.nickName)) {
			info.nickName = config.getNickName();
		}
		info.hiddenKey = SelranoUtil.getPreferenceValue(context, "hidden_pwd", String.class);
		return info;
	}

	public String getJid() {
		return jid;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getSignature() {
		return signature;
	}

	public String getSex() {
		return sex;
	}

	public String getHiddenKey() {
		return hiddenKey;
	}
}
