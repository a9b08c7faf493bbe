package com.raltarel.civetphone.model.bean.message;

import java.io.Serializable;

import app.message.BaseMsg.MsgType;

/**
 * A parsed message body under the name the chat screens use: every body of app.message
 * (BaseMsg and its kinds) is a ChatMessage.
 */
public abstract class ChatMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The message kinds by the names the chat screens use; each one is the BaseMsg.MsgType constant. */
	public static class MessageType {
		public static final MsgType normal = MsgType.normal;
		public static final MsgType image = MsgType.image;
		public static final MsgType audio = MsgType.audio;
		public static final MsgType vcard = MsgType.vcard;
		public static final MsgType video = MsgType.video;
		public static final MsgType advertisement = MsgType.advertisement;
		public static final MsgType casestudy = MsgType.casestudy;
		public static final MsgType announcement = MsgType.announcement;
		public static final MsgType reply = MsgType.reply;
		public static final MsgType emoji = MsgType.emoji;
		public static final MsgType gif = MsgType.gif;
		public static final MsgType unknown = MsgType.unknown;
		public static final MsgType warning = MsgType.warning;
		public static final MsgType theme = MsgType.theme;
		public static final MsgType notify = MsgType.notify;
		public static final MsgType kickparticipant = MsgType.kickparticipant;
		public static final MsgType addparticipant = MsgType.addparticipant;
		public static final MsgType map = MsgType.map;
		public static final MsgType doc = MsgType.doc;
		public static final MsgType screenshot = MsgType.screenshot;
		public static final MsgType operate = MsgType.operate;
		public static final MsgType sharelocation = MsgType.sharelocation;
		public static final MsgType manager = MsgType.manager;
		public static final MsgType mail = MsgType.mail;
		public static final MsgType unreadTitle = MsgType.unreadTitle;
		public static final MsgType channcel_notice = MsgType.channcel_notice;
		public static final MsgType civetoa = MsgType.civetoa;
		public static final MsgType civetaisimple = MsgType.civetaisimple;
		public static final MsgType mergeforward = MsgType.mergeforward;
		public static final MsgType replymsg = MsgType.replymsg;
		public static final MsgType webrtc = MsgType.webrtc;

		protected MessageType() {
		}

		public static MsgType[] values() {
			return MsgType.values();
		}
	}

	/** The same kinds under the name Type. */
	public static class Type extends MessageType {
		protected Type() {
		}
	}

	/** The sender's account as the chat screens set it (not written to the body's xml). */
	public String sender;
	public int direction;
	public int state;
	public boolean read;
	public int playState;
	public boolean selected;
	public int retryCount;
	public int sequence;
	public int count;
	public boolean needReceipt;
	public boolean encrypted;
	public boolean burnAfterRead;

	public abstract MsgType getType();

	public abstract void setType(MsgType type);

	public abstract String toXml();

	public abstract String getMsgId();

	public abstract void setMsgId(String msgId);

	public abstract int getSecurityTime();

	public abstract void setSecurityTime(int securityTime);

	public MsgType getMsgType() {
		return getType();
	}

	public String getBodyText() {
		return toXml();
	}

	public String getId() {
		return getMsgId();
	}

	public String getPacketId() {
		return getMsgId();
	}

	public void setPacketId(String packetId) {
		setMsgId(packetId);
	}

	public String getMessageId() {
		return getMsgId();
	}

	public void setMessageId(String messageId) {
		setMsgId(messageId);
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSenderJid() {
		return getSender();
	}

	public void setSenderJid(String senderJid) {
		setSender(senderJid);
	}

	public String getFrom() {
		return getSender();
	}

	public void setFrom(String from) {
		setSender(from);
	}

	/** The burn-after-reading time in seconds (the body's security time). */
	public int getSnapTime() {
		return getSecurityTime();
	}

	public int getCountdown() {
		return getSecurityTime();
	}

	public void setBurnTime(int seconds) {
		setSecurityTime(seconds);
	}

	public void setAlarmSeconds(int seconds) {
		setSecurityTime(seconds);
	}

	public boolean isBurnAfterRead() {
		return burnAfterRead || getSecurityTime() > 0;
	}

	public void setBurnAfterRead(boolean burnAfterRead) {
		this.burnAfterRead = burnAfterRead;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getPlayState() {
		return playState;
	}

	public void setPlayState(int playState) {
		this.playState = playState;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isNeedReceipt() {
		return needReceipt;
	}

	public void setNeedReceipt(boolean needReceipt) {
		this.needReceipt = needReceipt;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public MsgType getMessageType() {
		return getType();
	}

	public String serialize() {
		return toXml();
	}

	public String toMessageString() {
		return toXml();
	}
}
