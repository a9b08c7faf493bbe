/*
 * A screenshot notice carrying text, a file url, a sender and receivers. appendFields writes each
 * non-null field through StringUtil.wrapCdata, and several alias setters and getters read or write
 * the same four fields.
 */
package app.message;

import util.StringUtil;

public class ScreenshotMessage extends BaseMsg {
	private static final long serialVersionUID = 1L;
	public String text;
	public String url;
	public String messageTo;
	public String messageFrom;

	public ScreenshotMessage() {
		this.type = MsgType.screenshot;
	}

	@Override
	public void appendFields(StringBuilder xml) {
		// Elements come in the order STRING, URL, MESSAGEFROM, MESSAGETO; a null field leaves its
		// element out entirely.
		if (this.text != null) {
			xml.append("<STRING>");
			xml.append(StringUtil.wrapCdata(this.text));
			xml.append("</STRING>");
		}

		if (this.url != null) {
			xml.append("<URL>");
			xml.append(StringUtil.wrapCdata(getUrl()));
			xml.append("</URL>");
		}

		if (this.messageFrom != null) {
			xml.append("<MESSAGEFROM>");
			xml.append(StringUtil.wrapCdata(getMessageFrom()));
			xml.append("</MESSAGEFROM>");
		}

		if (this.messageTo != null) {
			xml.append("<MESSAGETO>");
			xml.append(StringUtil.wrapCdata(getMessageTo()));
			xml.append("</MESSAGETO>");
		}
	}

	public String getMessageFrom() {
		return messageFrom;
	}

	public String getMessageTo() {
		return messageTo;
	}

	public String getUrl() {
		return url;
	}

	public void setMessageFrom(String messageFrom) {
		this.messageFrom = messageFrom;
	}

	public void setMessageTo(String messageTo) {
		this.messageTo = messageTo;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/*
	 * The names the chat screens use: the screenshot on the file server is url, the sender
	 * messageFrom and the receivers messageTo.
	 */
	public String getImagePath() {
		return url;
	}

	public void setImagePath(String imagePath) {
		// setImagePath and setFilePath both overwrite url, so whichever runs last decides the URL
		// element.
		this.url = imagePath;
	}

	public String getUri() {
		return url;
	}

	public void setFilePath(String filePath) {
		this.url = filePath;
	}

	public String getMsgFrom() {
		return messageFrom;
	}

	public void setMsgFrom(String msgFrom) {
		this.messageFrom = msgFrom;
	}

	public String getMsgTo() {
		return messageTo;
	}

	public void setMsgTo(String msgTo) {
		this.messageTo = msgTo;
	}

	public void setReceivers(String receivers) {
		// setReceivers and setMsgTo both write messageTo; the last call wins.
		this.messageTo = receivers;
	}

	public String getText() {
		return text;
	}

	public void setContent(String content) {
		// setContent writes text, which appears as the STRING element.
		this.text = content;
	}
}
