package com.raltarel.civetphone.model.bean.message;

import app.message.VcardMessage;

/** A business card body (VcardMessage) under the chat screens' name. */
public class ContactMessage extends VcardMessage {

	private static final long serialVersionUID = 1L;

	public ContactMessage() {
		super();
	}

	/** 1 for a public account's card, 0 for a person's. */
	public int getAccountType() {
		return getVcardType();
	}

	public String getName() {
		return getNickname();
	}

	public void setName(String name) {
		setNickname(name);
	}

	public String getNickName() {
		return getNickname();
	}

	public void setUserId(String userId) {
		setJid(userId);
	}

	public String phone;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAvatar(String avatar) {

		setHeadUrl(avatar);

	}

	public void setAvatarPath(String avatarPath) {

		setHeadUrl(avatarPath);

	}
}
