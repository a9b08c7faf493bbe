/*
 * Holds a mail notification: sender, title, body document, link, attach number, size text, publish
 * time and public id. appendFields writes each of these into toXml's payload. Null fields are left
 * out except attach, and the text fields are CDATA-wrapped.
 */
package app.message;

import util.StringUtil;

public class MailMsg extends BaseMsg{
	
	private static final long serialVersionUID = 1L;
	public String sender;
	public String title;
	public String link;
	public String document;
	/**
	 * Written as a number in ATTACH, always, and as 0 when unset.
	 */
	public int attach;
	public String size;
	public String publicTime;
	public String publicId;
	
	public MailMsg() {
		this.type = MsgType.mail;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}

	public void setPublicTime(String publicTime) {
		this.publicTime = publicTime;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void appendFields(StringBuilder xml) {
		if(sender!=null){
			xml.append("<SENDER>").append(StringUtil.wrapCdata(sender)).append("</SENDER>");
		}
		if(title!=null){
			xml.append("<TITLE>").append(StringUtil.wrapCdata(title)).append("</TITLE>");
		}
		if(document!=null){
			xml.append("<DOCUMENT>").append(StringUtil.wrapCdata(document)).append("</DOCUMENT>");
		}
		if(link!=null){
			xml.append("<LINK>").append(StringUtil.wrapCdata(link)).append("</LINK>");
		}
		// ATTACH is written unconditionally, unlike the null-checked fields around it.
		xml.append("<ATTACH>").append(attach).append("</ATTACH>");
		
		if(size!=null){
			// SIZE is appended raw, without the CDATA wrapping the other text fields get.
			xml.append("<SIZE>").append(size).append("</SIZE>");
		}
		if(publicTime!=null){
			// publicTime is written under the PUBLISHTIME tag.
			xml.append("<PUBLISHTIME>").append(StringUtil.wrapCdata(publicTime)).append("</PUBLISHTIME>");
		}
		if(publicId!=null){
			xml.append("<PUBLICID>").append(StringUtil.wrapCdata(publicId)).append("</PUBLICID>");
		}
		
	}
	public int getAttach() {
		return attach;
	}

	public String getDocument() {
		return document;
	}

	@Override
	public String toString() {
		return "MailBean [sender=" + sender + ", title=" + title
				+ ", document=" + document + ", link=" + link + ", attach="
				+ attach + ", size=" + size + ", publicTime=" + publicTime
				+ ", publicId=" + publicId + "]";
	}

	public String getLink() {
		return link;
	}

	public String getSender() {
		return sender;
	}

	public String getSize() {
		return size;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * @param attach the attach to set
	 */
	public void setAttach(int attach) {
		this.attach = attach;
	}

	/**
	 * @param document the document to set
	 */
	public void setDocument(String document) {
		this.document = document;
	}
	
}
