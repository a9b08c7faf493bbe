package com.raltarel.civetphone.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group chat the user is in, as the chat services and the room settings screens hold it: the
 * room, its name, the user's nickname and role there (1 owner), the owner, the members and the
 * room's switches (notifications, top of the list, saved to contacts, nicknames shown).
 */
public class ChatRoomInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String roomId;
	public String subject;
	public String nickname;
	public String owner;
	public String password;
	public String time;
	public int role;
	public int status;
	public int roomLimit = 100;
	public int messageNotify = 1;
	public int sendToTop;
	public int saveToContact;
	public int showNickname = 1;
	public List<RoomMember> members = new ArrayList<RoomMember>();

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getRoomName() {
		return subject;
	}

	public String getNickname() {
		return nickname;
	}

	public String getMyNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getRole() {
		return role;
	}

	public int getOwnerFlag() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRoomLimit() {
		return roomLimit;
	}

	public void setRoomLimit(int roomLimit) {
		this.roomLimit = roomLimit;
	}

	public int getMessageNotify() {
		return messageNotify;
	}

	public int getReceiveFlag() {
		return messageNotify;
	}

	public void setMessageNotify(int messageNotify) {
		this.messageNotify = messageNotify;
	}

	public int getSendToTop() {
		return sendToTop;
	}

	public int getTopFlag() {
		return sendToTop;
	}

	public void setSendToTop(int sendToTop) {
		this.sendToTop = sendToTop;
	}

	public int getSaveToContact() {
		return saveToContact;
	}

	public int getSaveToContactFlag() {
		return saveToContact;
	}

	public void setSaveToContact(int saveToContact) {
		this.saveToContact = saveToContact;
	}

	public int getShowNickname() {
		return showNickname;
	}

	public int getShowNicknameFlag() {
		return showNickname;
	}

	public void setShowNickname(int showNickname) {
		this.showNickname = showNickname;
	}

	public List<RoomMember> getMembers() {
		return members;
	}

	public void setMembers(List<RoomMember> members) {
		this.members = members;
	}

	public int getMemberCount() {
		return members == null ? 0 : members.size();
	}
}
