/*
 * A plain text message tagged MsgType.normal whose appendFields writes the text field as one
 * STRING element through StringUtil.wrapCdata.
 */
package app.message;

import util.StringUtil;

public class NormalMessage extends BaseMsg {

	private static final long serialVersionUID = 1L;

	public String text;

	public NormalMessage() {
		this.type = MsgType.normal;
	}

	@Override
	public void appendFields(StringBuilder xml) {
		xml.append("<STRING>");
		xml.append(StringUtil.wrapCdata(getText()));
		xml.append("</STRING>");
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * build only returns toXml, and getBody returns the same field as getText.
	 */
	public String build() {
		return toXml();
	}

	public String getBody() {
		return text;
	}
}
