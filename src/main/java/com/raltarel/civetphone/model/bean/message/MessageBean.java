package com.raltarel.civetphone.model.bean.message;

import java.io.Serializable;

/** The picture of a chat message as the picture screen shows it. */
public class MessageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String messageId;
	public String imageUrl;
	public String imageSource;
	public String senderName;
	public int privilege;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageSource() {
		return imageSource;
	}

	public void setImageSource(String imageSource) {
		this.imageSource = imageSource;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public int getPrivilege() {
		return privilege;
	}

	public void setPrivilege(int privilege) {
		this.privilege = privilege;
	}
}
