/*
 * An operation on a message or room. appendFields writes the operation code, message id, room id,
 * nickname and user number as five elements through StringUtil.wrapXmlElement.
 */
package app.message;

import util.StringUtil;

public class OperateMessage extends BaseMsg {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts at 0, so OPTYPE carries 0 unless setOpType is called.
	 */
	public int opType = 0;
	public String messageId;
	public String roomId;
	public String nickname;
	public String userNo;

	public OperateMessage() {
		this.type = MsgType.operate;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	@Override
	public void appendFields(StringBuilder xml) {
		// All five elements are appended in this fixed order whether or not their fields are set;
		// how a null value comes out depends on wrapXmlElement.
		xml.append(StringUtil.wrapXmlElement("OPTYPE", this.opType));
		xml.append(StringUtil.wrapXmlElement("MESSAGEID", this.messageId));
		xml.append(StringUtil.wrapXmlElement("ROOMID", this.roomId));
		xml.append(StringUtil.wrapXmlElement("NICKNAME", this.nickname));
		xml.append(StringUtil.wrapXmlElement("USERNO", this.userNo));
	}

	public String getMessageId() {
		return messageId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getUserNo() {
		return userNo;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOpType(int opType) {
		this.opType = opType;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
}
