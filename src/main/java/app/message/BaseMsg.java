/*
 * Base of every chat message kind: it holds the shared header fields and builds the XML payload in
 * toXml. toXml writes the header fields into a content element, calls the subclass's appendFields
 * to add that subclass's own elements, then closes the element. Subclasses set type in their
 * constructors; here level defaults to normal, and forward and securityTime to 0.
 */
package app.message;

import java.io.Serializable;

import com.raltarel.civetphone.model.bean.message.BaseMessage;

public abstract class BaseMsg extends BaseMessage implements Serializable {

	private static final long serialVersionUID = 1L;


	/**
	 * TYPE is written with the constant's name, so renaming a constant changes the text sent.
	 */
	public static enum MsgType {
		normal, image,audio, vcard, video, advertisement,casestudy,announcement, reply,
		emoji,gif,unknown, warning, theme, notify, kickparticipant, addparticipant,
		map, doc,  screenshot, operate, sharelocation,manager,mail,unreadTitle,channcel_notice,civetoa,civetaisimple,mergeforward,
		replymsg, webrtc
	}

	/**
	 * LEVEL is written as ordinal(), so adding or reordering constants changes the numbers that
	 * other parties read.
	 */
	public static enum Level {
		normal, hard, harder, veryhard, hardest
	} // 0普通 1 中度 2 高强度3非常高 4极高

	public static enum SecurityLevel{
		no, normal, hard, harder, veryhard, hardest,
	}

	public String msgId;
	public MsgType type;
	public Level level;
	public int securityTime;
	public SecurityLevel securityLevel;
	public int forward;
	public boolean reply;
	public String msgKey;

	public BaseMsg(){
		securityTime = 0;
		this.level = Level.normal;
		// securityLevel starts as null, and toXml never writes it.
		this.securityLevel = null;
		this.forward = 0;
	}

	public int getForward() {
		return forward;
	}

	public Level getLevel() {
		return level;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getMsgKey() {
		return msgKey;
	}

	public int getSecurityTime() {
		return securityTime;
	}

	public SecurityLevel getSecurityLevel() {
		return securityLevel;
	}

	public MsgType getType() {
		return type;
	}

	public boolean isReply() {
		return reply;
	}

	public void setForward(int forward) {
		this.forward = forward;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public void setMsgId(String messageId) {
		this.msgId = messageId;
	}

	public void setMsgKey(String msgKey) {
		this.msgKey = msgKey;
	}

	public void setReply(boolean reply) {
		this.reply = reply;
	}

	public void setSecurityTime(int ssTime) {
		this.securityTime = ssTime;
	}

	public void setSecurityLevel(SecurityLevel level) {
		this.securityLevel = level;
	}

	public void setType(MsgType type) {
		this.type = type;
	}

	public String toXml() {
		StringBuilder xml = new StringBuilder();
		xml.append("<content>");
		if(type!=null){
			xml.append("<TYPE>").append(type).append("</TYPE>");
		}
		if (level != null) {
			xml.append("<LEVEL>").append(level.ordinal()).append("</LEVEL>");
		}
		// security-time and ISREPLY exclude each other: with a nonzero securityTime, ISREPLY is
		// left out even when reply is true. MSGKEY is written in both branches, as the text "null"
		// when msgKey is unset.
		if (securityTime != 0) {
			xml.append("<security-time>").append(securityTime).append("</security-time>");
			xml.append("<MSGKEY>").append(msgKey).append("</MSGKEY>");
		} else if (reply){
			xml.append("<ISREPLY>").append(1).append("</ISREPLY>");
			xml.append("<MSGKEY>").append(msgKey).append("</MSGKEY>");
		}

		if(msgId!=null){
			xml.append("<MSGID>").append(msgId).append("</MSGID>");
		}

		if (forward != 0) {
			xml.append("<FORWARD>").append(forward).append("</FORWARD>");
		}
		// Subclass elements come after the header fields and before the closing tag.
		appendFields(xml);
		xml.append("</content>");
		String result = xml.toString();
		// The builder is cleared only after result has been copied out, so the returned string is
		// unaffected.
		xml.setLength(0);
		return result;
	}

	public abstract void appendFields(StringBuilder xml);

	public MsgType getMessageKind() {
		return getType();
	}
}
