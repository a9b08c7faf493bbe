package com.raltarel.civetphone.model.bean.message;

import app.message.NormalMessage;

/** A plain text body (NormalMessage) under the chat screens' name. */
public class TextMessage extends NormalMessage {

	private static final long serialVersionUID = 1L;

	public TextMessage() {
		super();
	}

	public boolean extraFlag;
	public int extraType;
	public boolean mentioned;
	public int textStyle;

	public String getContent() {
		return getText();
	}

	public void setContent(String content) {
		setText(content);
	}

	public boolean isExtraFlag() {
		return extraFlag;
	}

	public void setExtraFlag(boolean extraFlag) {
		this.extraFlag = extraFlag;
	}

	public int getExtraType() {
		return extraType;
	}

	public void setExtraType(int extraType) {
		this.extraType = extraType;
	}

	public boolean isMentioned() {
		return mentioned;
	}

	public void setMentioned(boolean mentioned) {
		this.mentioned = mentioned;
	}

	public int getTextStyle() {
		return textStyle;
	}

	public void setTextStyle(int textStyle) {
		this.textStyle = textStyle;
	}
}
