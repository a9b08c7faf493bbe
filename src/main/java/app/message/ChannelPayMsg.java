/*
 * Carries a channel notice of type channcel_notice: a title, link, publish time, body text, a list
 * of TitledValue items and an AccountPair payload. appendFields adds nothing, so toXml sends only
 * the BaseMsg header fields, and these values are only read back through the getters.
 */
package app.message;

import java.util.ArrayList;
import java.util.List;

import app.model2.AccountPair;
import app.model2.TitledValue;

public class ChannelPayMsg extends BaseMsg{

	private static final long serialVersionUID = 1L;
	public String title;
	public String link;
	public String publicTime;
	/**
	 * The list starts out empty; setItems replaces it with whatever it is given, including null.
	 */
	public List<TitledValue> items = new ArrayList<TitledValue>();
	public AccountPair payload;
	public String document;
	
	public ChannelPayMsg() {
		this.type = MsgType.channcel_notice;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setPublicTime(String publicTime) {
		this.publicTime = publicTime;
	}
	public void setItems(List<TitledValue> items) {
		this.items = items;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public AccountPair getPayload() {
		return payload;
	}
	public String getDocument() {
		return document;
	}
	@Override
	public String toString() {
		// Leaves out items and payload.
		return "ChannelPayMsgBean [ title=" + title 
				+ ", publicTime=" + publicTime + ", document=" + document + ", link="
				+ link + "]";
	}
	public String getLink() {
		return link;
	}
	public String getPublicTime() {
		return publicTime;
	}
	public List<TitledValue> getItems() {
		return items;
	}
	public String getTitle() {
		return title;
	}
	@Override
	public void appendFields(StringBuilder xml) {
	}
	public void setPayload(AccountPair payload) {
		this.payload = payload;
	}
	public void setDocument(String document) {
		this.document = document;
	}
	
}
