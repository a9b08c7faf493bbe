/*
 * A warning text message: appendFields always writes one STRING element from getText through
 * StringUtil.wrapCdata, even when text is null.
 */
package app.message;

import util.StringUtil;

public class WarningMessage extends BaseMsg {
	private static final long serialVersionUID = 1L;
	public String text;

	public WarningMessage() {
		this.type = MsgType.warning;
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
}
