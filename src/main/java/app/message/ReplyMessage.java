/*
 * A reply or read receipt. toXml is overridden to write only TYPE, MSGKEY, REPLYTO and ROOM, each
 * when non-null. content, extra, sender and replyCount stay out of the XML and serve receipt rows
 * through alias getters.
 */
package app.message;

public class ReplyMessage extends BaseMsg {
	private static final long serialVersionUID = 1L;
	/**
	 * content, extra and sender start as empty strings, so their getters return "" rather than
	 * null until set otherwise.
	 */
	public String content = "";
	public String extra = "";
	public String sender = "";
	public String replyTo;
	public String room;
	public int replyCount;

	public ReplyMessage() {
		this.type = MsgType.reply;
	}

	public String getExtra() {
		return extra;
	}

	public String getSender() {
		return sender;
	}

	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	@Override
	public String toXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("<content>");
		// getType and getMsgKey are inherited from BaseMsg; all four values are appended as they
		// are, without escaping.
		if (this.getType() != null) {
			xml.append("<TYPE>");
			xml.append(this.getType());
			xml.append("</TYPE>");
		}

		if (this.getMsgKey() != null) {
			xml.append("<MSGKEY>");
			xml.append(this.getMsgKey());
			xml.append("</MSGKEY>");
		}

		if (this.replyTo != null) {
			xml.append("<REPLYTO>");
			xml.append(this.replyTo);
			xml.append("</REPLYTO>");
		}
		
		if (this.room != null) {
			xml.append("<ROOM>");
			xml.append(this.room);
			xml.append("</ROOM>");
		}
		
		xml.append("</content>");
		return xml.toString();
	}

	public String getContent() {
		return content;
	}

	public String getReplyTo() {
		return replyTo;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Empty because the toXml here writes every element itself.
	 */
	@Override
	public void appendFields(StringBuilder xml) {
	}

	/*
	 * A receipt row as MessageDao keeps it: the read time is content, the reader's name extra and
	 * the reader's account sender.
	 */
	public String getReadTime() {
		return content;
	}

	public String getReplyText() {
		return content;
	}

	public String getSelranoNo() {
		return sender;
	}

	/** The row kind of the receipt list (404: a section header), kept in replyCount as the list reads it. */

	public void setType(int rowType) {

		// After this call getReplyCount returns the row kind instead of a count, since both share
		// one field.
		this.replyCount = rowType;

	}
}
