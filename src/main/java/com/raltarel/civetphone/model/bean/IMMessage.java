/*
 * Holds one chat message row, passes it between Android components as a Parcelable, and lazily
 * parses its content into a BaseMsg. Most fields can be reached under several names: the alias
 * getters and setters at the end read and write the same underlying fields, so setPacketId,
 * setUuid and setMessageId all overwrite subject. writeToParcel and CREATOR must keep the same
 * field order. Fields outside that list, such as read, readCount, hidden, pending, extra,
 * localText, groupId and the view-state flags, come back at their defaults after a parcel round
 * trip. Ordering uses seq, while equality uses seq with sender, or else subject.
 */
package com.raltarel.civetphone.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.contact.MessageParser;

import app.xmpp.StringUtils;

import app.message.BaseMsg;

import util.StringUtil;

/**
 * IM 对话记录实体
 * 
 */
public class IMMessage implements Parcelable, Comparable<IMMessage> {

	/**
	 * Ordering key for compareTo, where 0 means unordered; it is also exposed as the id, row id,
	 * poll id and timestamp.
	 */
	public int seq;
	/**
	 * setContent and setContentAndParse both ignore null, so this keeps its last non-null value.
	 */
	public String content = "";
	public String sender;

	public String receiver;

	public String phoneticName;

	public boolean read = false;

	public int state = 0;

	public int direction = 1;

	/**
	 * Cache filled by getParsedContent on first read. setContent does not clear it, so a body
	 * parsed earlier stays until setContentAndParse, setMsg or setParsedContent replaces it.
	 */
	public BaseMsg parsedContent;

	public int readCount ;

	public String attachment;

	public String nickname = "";

	public String alias = "";

	public int type = 0;

	/**
	 * Starts at -1; within this class only setIndex changes it.
	 */
	public int index = -1;

	public boolean hidden = false;

	public String subject = "";

	public boolean pending = false;

	public String extra;

	public int duration;

	public String localText;
	public int groupId;

	/**
	 * Reads in exactly the order writeToParcel writes, so moving one read shifts every later
	 * field.
	 */
	public static final Parcelable.Creator<IMMessage> CREATOR = new Parcelable.Creator<IMMessage>() {

		@Override
		public IMMessage createFromParcel(Parcel source) {
			IMMessage im = new IMMessage();
			im.setSeq(source.readInt());
			im.setType(source.readInt());
			im.setContent(source.readString());
			im.setSender(source.readString());
			im.setReceiver(source.readString());
			im.setPhoneticName(source.readString());
			im.setState(source.readInt());
			im.setDirection(source.readInt());
			im.setAttachment(source.readString());
			im.setNickname(source.readString());
			im.setAlias(source.readString());
			im.setMediaType(source.readInt());
			im.setDuration(source.readInt());
			im.setSubject(source.readString());
			return im;
		}

		@Override
		public IMMessage[] newArray(int size) {
			return new IMMessage[size];
		}

	};

	public int mediaType;

	/**
	 * 设置消息查看人数
	 * @param readCount 阅读数量
	 */
	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public void setPhoneticName(String phoneticName) {
		this.phoneticName = phoneticName;
	}

	/**
	 * 设置消息内容
	 * @param content 消息内容
	 */
	public void setContent(String content) {
		// A null argument leaves both the old content and parsedContent untouched.
		if (content != null) {
			this.content = content;
		}
	}
	/**
	 * 设置消息内容并解析
	 * @param content 消息内容
	 */
	public void setContentAndParse(String content) {
		if(content != null){
			this.content = content;
			// Parses at once and replaces any cached body, which keeps content and parsedContent
			// matched.
			parsedContent = MessageParser.parseMessage(content);
		}
	}
	/**
	 * 设置消息索引
	 * @param index 索引
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	/**
	 * 设置消息接收者
	 * @param receiver 接收者ID
	 */
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	/**
	 * 设置消息序号
	 * @param seq 序号
	 */
	public void setSeq(int seq) {
		this.seq = seq;
	}
	/**
	 * 设置消息字幕
	 * @param subject
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}
	/**
	 * 设置解析完的消息
	 * @param parsedContent
	 */
	public void setParsedContent(BaseMsg parsedContent) {
		this.parsedContent = parsedContent;
	}

	/**
	 * 设置消息附属信息
	 * @param attachment
	 */
	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	/**
	 * 设置消息方向
	 * @param direction
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int compareTo(IMMessage im) {
		int result = 0;
		// If either seq is 0 the result is 0, so such a message ties with every other one: seq 3
		// against 5 gives -1, and 0 against 5 gives 0.
		if (getSeq() != 0 && im.getSeq() != 0 && getSeq() < im.getSeq())
			result = -1;
		else if (getSeq() != 0 && im.getSeq() != 0 && getSeq() > im.getSeq())
			result = 1;
		return result;
	}

	public String getLocalText() {
		return localText;
	}

	public int getGroupId() {
		return groupId;
	}
	public int getReadCount(){
		return readCount;
	}

	/**
	 * 未设置时由接收者推导
	 * @return
	 */
	public String getPhoneticName() {
		// Derived from receiver only on the first call, then cached. It stays null while receiver
		// is null, and a later setReceiver does not refresh it.
		if (phoneticName == null) {
			if (receiver != null) {
				phoneticName = StringUtil.getPathRoot(receiver);
			}
		}
		return phoneticName;
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		boolean result = false;
		// other is cast without a type check, so it must be an IMMessage. Two messages match on
		// equal seq with this sender non-null and equal to the other's, or else on equal non-null
		// subjects.
		if ((seq == ((IMMessage) other).seq)
				&& (sender != null && sender.equals(((IMMessage) other)
						.getSender()))) {
			result = true;
		} else if (getSubject() != null
				&& ((IMMessage) other).getSubject() != null
				&& getSubject().equals(((IMMessage) other).getSubject())) {
			result = true;
		}
		return result;
	}

	/**
	 * 获取消息内容
	 * @return
	 */
	public String getContent() {
		return content;
	}

	/**
	 * 获取消息索引ID
	 * @return
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * 获取消息接受者
	 * @return
	 */
	public String getReceiver() {
		return receiver;
	}

	/**
	 * 获取消息序号
	 * @return
	 */
	public int getSeq() {
		return seq;
	}

	/**
	 * 获取消息字幕
	 * @return
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * 获取消息解析
	 * @return
	 */
	public BaseMsg getParsedContent() {
		// Parses content on first use and caches it; if the parser returns null, the next call
		// parses again.
		if (parsedContent == null) {
			parsedContent = MessageParser.parseMessage(content);
		}
		return parsedContent;
	}

	/**
	 * 获取消息附属信息
	 * @return
	 */
	public String getAttachment() {
		return attachment;
	}

	/**
	 * 获取消息方向
	 * @return
	 */
	public int getDirection() {
		return direction;
	}

	/**
	 * 获取消息状态
	 * @return
	 */
	public int getState() {
		return state;
	}

	/**
	 * 获取nickname
	 * @return
	 */
	public String getNickname() {
		return nickname;
	}

	/**
	 * 获取备注
	 * @return
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * 获取显示名字
	 * @return
	 */
	public String getDisplayName() {
		// nickname and alias both go to stripNickPrefix, and XML entities in its result are then
		// unescaped.
		return StringUtils.unescapeFromXMLForNickName(
				StringUtil.stripNickPrefix(nickname, alias));
	}

	public String getExtra() {
		return extra;
	}

	public int getDuration() {
		return duration;
	}

	public int getMediaType() {
		return mediaType;
	}

	public String getSender() {
		return sender;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isPending() {
		return pending;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must match createFromParcel field by field, in the same order.
		dest.writeInt(seq);
		dest.writeInt(type);
		dest.writeString(content);
		dest.writeString(sender);
		dest.writeString(receiver);
		dest.writeString(phoneticName);
		dest.writeInt(state);
		dest.writeInt(direction);
		dest.writeString(attachment);
		dest.writeString(nickname);
		dest.writeString(alias);
		dest.writeInt(mediaType);
		dest.writeInt(duration);
		dest.writeString(subject);
	}

	public boolean isRead() {
		return read;
	}

	public void setLocalText(String localText) {
		this.localText = localText;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/*
	 * The names the screens and services use for the same fields: the message id (packet id, key,
	 * uuid) is subject, the room (conference, chat partner) is receiver, the speaker's account is
	 * nickname, the speaker's name is alias, the time is sender, the kind of row (msg_type: 0 in,
	 * 1 out, other values for notices) is direction and the send state is state.
	 */
	public int countdown;
	public boolean playing;
	public boolean loading;
	public boolean highlight;
	public boolean replyRequired;
	public int snapType;
	public String threadId;

	public String getMsgId() { return subject; }
	public String getMessageId() { return subject; }
	public String getPacketId() { return subject; }
	public String getMessageKey() { return subject; }
	public String getMsgKey() { return subject; }
	public String getKey() { return subject; }
	public String getUuid() { return subject; }
	public void setMsgId(String msgId) { this.subject = msgId; }
	public void setPacketId(String packetId) { this.subject = packetId; }
	public void setPacketID(String packetId) { this.subject = packetId; }
	public void setUuid(String uuid) { this.subject = uuid; }

	/**
	 * seq rendered as text, so 42 gives "42".
	 */
	public String getId() { return String.valueOf(seq); }
	public int getPollId() { return seq; }
	public int getTimestamp() { return seq; }
	public void setId(int id) { this.seq = id; }
	public void setRowId(int rowId) { this.seq = rowId; }

	public String getConfId() { return receiver; }
	public String getRoomId() { return receiver; }
	public String getJid() { return receiver; }
	public String getChatCode() { return receiver; }
	public void setConfId(String confId) { this.receiver = confId; }
	public void setRoomId(String roomId) { this.receiver = roomId; }
	public void setChatJid(String chatJid) { this.receiver = chatJid; }
	public void setToJid(String toJid) { this.receiver = toJid; }
	public void setTo(String to) { this.receiver = to; }
	public void setJid(String jid) { this.receiver = jid; }

	public String getFrom() { return nickname; }
	public String getFromJid() { return nickname; }
	public String getFromSubJid() { return nickname; }
	public void setFrom(String from) { this.nickname = from; }
	public void setFromJid(String fromJid) { this.nickname = fromJid; }
	public void setFromUser(String fromUser) { this.nickname = fromUser; }
	public void setOwner(String owner) { this.nickname = owner; }
	public void setSenderJid(String senderJid) { this.nickname = senderJid; }

	public String getSenderName() { return alias; }
	public void setSenderName(String senderName) { this.alias = senderName; }
	public void setFromName(String fromName) { this.alias = fromName; }
	public void setOwnerName(String ownerName) { this.alias = ownerName; }
	public void setNickName(String nickName) { this.alias = nickName; }
	public void setUserName(String userName) { this.alias = userName; }
	public void setChatName(String chatName) { this.alias = chatName; }

	public String getTime() { return sender; }
	public String getSendTime() { return sender; }
	public void setTime(String time) { this.sender = time; }
	public void setSendTime(String sendTime) { this.sender = sendTime; }
	public void setMsgTime(String msgTime) { this.sender = msgTime; }

	public int getMsgType() { return direction; }
	public int getInOut() { return direction; }
	public void setMsgType(int msgType) { this.direction = msgType; }
	public void setMessageType(int messageType) { this.direction = messageType; }

	public int getStatus() { return state; }
	public int getSendFlag() { return state; }
	public void setStatus(int status) { this.state = status; }
	/**
	 * Blank text stores 0; otherwise the trimmed text is parsed, so " 1 " stores 1 and non-numeric
	 * text throws NumberFormatException.
	 */
	public void setStatus(String status) { this.state = StringUtil.isBlank(status) ? 0 : Integer.parseInt(status.trim()); }
	public void setSendStatus(int sendStatus) { this.state = sendStatus; }
	/** State 0 is "sending" in the chat list (1 sent, -1 failed, 3 recalled). */
	public void markSending() { this.state = 0; }

	/**
	 * Maps read to 1 or 0.
	 */
	public int getReadStatus() { return read ? 1 : 0; }
	public int getReplyCount() { return readCount; }
	public void setReplyCount(int replyCount) { this.readCount = replyCount; }
	/** The read-receipt side of this message: its reply count and whether a reply is asked for. */
	public IMMessage getReceiptInfo() { return this; }
	public boolean isReplyRequired() { return replyRequired; }

	public int getMucType() { return type; }
	public void setMucType(int mucType) { this.type = mucType; }
	/**
	 * setSendType writes type, while setContentType writes mediaType; they are separate fields.
	 */
	public void setSendType(int sendType) { this.type = sendType; }
	public void setContentType(int contentType) { this.mediaType = contentType; }

	public String getMessage() { return content; }
	/**
	 * Goes through setContentAndParse, so null is ignored and the body is parsed again.
	 */
	public void setMessage(String message) { setContentAndParse(message); }
	public String getFilePath() { return attachment; }

	public BaseMsg getBody() { return getParsedContent(); }
	public BaseMsg getChatMessage() { return getParsedContent(); }
	public BaseMsg getMsgBody() { return getParsedContent(); }
	public void setBody(BaseMsg body) { setMsg(body); }
	/** Sets the parsed body and the stored content (its xml) together. */
	public void setMsg(BaseMsg body) {
		this.parsedContent = body;
		// A null body clears parsedContent but keeps content, so the next getParsedContent parses
		// the old content again.
		if (body != null) {
			this.content = body.toXml();
		}
	}

	public int getCountdown() { return countdown; }
	public int getRemaining() { return countdown; }
	public void setCountdown(int countdown) { this.countdown = countdown; }
	public void setCountDown(int countdown) { this.countdown = countdown; }
	public int getSnapType() { return snapType; }
	public void setSnapType(int snapType) { this.snapType = snapType; }
	public String getThreadId() { return threadId; }
	public void setThreadId(String threadId) { this.threadId = threadId; }
	public boolean isPlaying() { return playing; }
	public void setPlaying(boolean playing) { this.playing = playing; }
	public boolean isLoading() { return loading; }
	public void setLoading(boolean loading) { this.loading = loading; }
	public boolean isHighlight() { return highlight; }
	public void setHighlight(boolean highlight) { this.highlight = highlight; }

	public void setMessageId(String messageId) {
		this.subject = messageId;
	}

	public void setXml(String xml) {
		// Takes the same path as setMessage.
		setContentAndParse(xml);
	}

	public void setExtraInfo(String extraInfo) {
		this.extra = extraInfo;
	}
}
