package com.raltarel.civetphone.model.bean;

import java.io.Serializable;

import app.model2.UserProfile;

/**
 * A comment (type 1) or praise (type 0) on a friend-circle post: its id, the post, who made it,
 * the text and whether it is shown (status 1).
 */
public class CircleComment implements Serializable {

	private static final long serialVersionUID = 1L;

	public String commentId;
	public String circleId;
	public String speakerJid;
	public String content;
	public Integer type = 1;
	public int status = 1;

	public CircleComment() {
	}

	/** A comment as FriendCircleDao keeps it (see UserProfile). */
	public CircleComment(UserProfile comment) {
		this.commentId = comment.getCommentId();
		this.circleId = comment.getFriendCircleId();
		this.speakerJid = comment.getFromJid();
		this.content = comment.getContent();
		this.type = comment.getType();
	}

	/** The comment as FriendCircleDao keeps it. */
	public UserProfile toUserProfile() {
		UserProfile comment = new UserProfile();
		comment.setUserId(type);
		comment.setContent(content);
		comment.setPhone(speakerJid);
		comment.setNickname(commentId);
		comment.setGender(circleId);
		return comment;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getSpeakerJid() {
		return speakerJid;
	}

	public void setSpeakerJid(String speakerJid) {
		this.speakerJid = speakerJid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
