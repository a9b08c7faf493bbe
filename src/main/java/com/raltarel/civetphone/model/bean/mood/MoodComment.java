package com.raltarel.civetphone.model.bean.mood;

import java.io.Serializable;

/**
 * A comment on a mood ("revert"): its id, the mood, who wrote it (account, name, avatar), the text,
 * the time, whom it answers, and its state (0 waiting to be sent, 3 waiting to be deleted, 2 done).
 */
public class MoodComment implements Serializable, Comparable<MoodComment> {

	private static final long serialVersionUID = 1L;

	public String commentId;
	public String moodId;
	public String userId;
	public String userName;
	public String avatarUrl;
	public String content;
	public String time;
	public int state = 2;
	public String replyToId;
	public String replyToName;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getMoodId() {
		return moodId;
	}

	public void setMoodId(String moodId) {
		this.moodId = moodId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getReplyToId() {
		return replyToId;
	}

	public void setReplyToId(String replyToId) {
		this.replyToId = replyToId;
	}

	public String getReplyToName() {
		return replyToName;
	}

	public void setReplyToName(String replyToName) {
		this.replyToName = replyToName;
	}

	/** Two comments are the same comment when their ids are. */
	@Override
	public boolean equals(Object other) {
		return other instanceof MoodComment && commentId != null && commentId.equals(((MoodComment) other).commentId);
	}

	@Override
	public int hashCode() {
		return commentId == null ? 0 : commentId.hashCode();
	}

	/** Older comments first (by time). */
	@Override
	public int compareTo(MoodComment other) {
		String mine = getTime() == null ? "" : getTime();
		String theirs = other.getTime() == null ? "" : other.getTime();
		return mine.compareTo(theirs);
	}
}
