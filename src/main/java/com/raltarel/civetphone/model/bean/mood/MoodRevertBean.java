package com.raltarel.civetphone.model.bean.mood;

import java.io.Serializable;

/** A comment added to or removed from a mood on this device, for the mood lists to refresh that mood. */
public class MoodRevertBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String moodId;
	public MoodComment comment;
	public boolean deleted;

	public String getMoodId() {
		return moodId;
	}

	public void setMoodId(String moodId) {
		this.moodId = moodId;
	}

	public MoodComment getComment() {
		return comment;
	}

	public void setComment(MoodComment comment) {
		this.comment = comment;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
