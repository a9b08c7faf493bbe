/*
 * Holds one serializable message item with text fields, a link, an icon, an index, a row id and
 * flags. The say-hi accessors at the end read body and subject under other names.
 */
package app.model2;

import java.io.Serializable;

public class MessageItem2 implements Serializable{
	/**
	 * A fixed id stops Java serialization from deriving one from the class shape.
	 */
	private static final long serialVersionUID = -6051759798841815172L;
	public String link;
	public String sender;
	public String timestamp;
	public String footer;
	
	public String subject;
	public String body;

	public String icon;
	public String summary;
	
	/**
	 * index and rowId start at -1, and flags at 0, until their setters run.
	 */
	public int index = -1;
	public int rowId = -1;
	public int flags = 0;
	
	public String getBody() {
		return body;
	}
	
	public String getSubject() {
	
		return subject;
	}

	public String getFooter() {
		return footer;
	}
	
	public String getSummary() {
		return summary;
	}

	public int getIndex() {
		return index;
	}

	public String getIcon() {
		return icon;
	}

	public int getFlags() {
		return flags;
	}

	public int getRowId() {
		return rowId;
	}

	public String getLink() {
		return link;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSender() {
		return sender;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	/**
	 * Stores nothing; the item keeps no width.
	 */
	public void setWidth(int width) {
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * getFromName reads subject, not this field, so the say-hi sender's name must be set through
	 * setSubject.
	 */
	public void setSender(String sender) {
		this.sender = sender;
	}

	/*
	 * A say-hi message: the text is body and the sender's name subject.
	 */
	public String getContent() {
		return body;
	}

	public String getFromName() {
		return subject;
	}
}
