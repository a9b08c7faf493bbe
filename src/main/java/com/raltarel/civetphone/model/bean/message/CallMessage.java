package com.raltarel.civetphone.model.bean.message;

import com.raltarel.civetphone.model.bean.body.MessageTarget;

import app.message.BaseMsg;

/**
 * A call signalling body (type webrtc): the call type ("videoCall", "audioCall", "sip_audioCall"),
 * the JSON payload of the call and the caller (the sender).
 */
public class CallMessage extends BaseMsg implements MessageTarget {

	private static final long serialVersionUID = 1L;

	public String callType;
	public String json;
	public int index;
	public int version;
	public boolean offline;
	public String extra;

	public CallMessage() {
		this.type = MsgType.webrtc;
	}

	@Override
	public void appendFields(StringBuilder xml) {
		if (callType != null) {
			xml.append("<CALLTYPE>").append(callType).append("</CALLTYPE>");
		}
		if (sender != null) {
			xml.append("<FROM>").append(sender).append("</FROM>");
		}
		xml.append("<INDEX>").append(index).append("</INDEX>");
		xml.append("<VERSION>").append(version).append("</VERSION>");
		xml.append("<ENCRYPTED>").append(encrypted ? 1 : 0).append("</ENCRYPTED>");
		xml.append("<OFFLINE>").append(offline ? 1 : 0).append("</OFFLINE>");
		if (json != null) {
			xml.append("<JSON><![CDATA[").append(json).append("]]></JSON>");
		}
	}

	@Override
	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	/** The chat screen sets the call type through setType("videoCall"). */
	public void setType(String callType) {
		this.callType = callType;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getContent() {
		return json;
	}

	public void setContent(String content) {
		this.json = content;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public boolean isOffline() {
		return offline;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
