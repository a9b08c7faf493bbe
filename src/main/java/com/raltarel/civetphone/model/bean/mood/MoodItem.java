package com.raltarel.civetphone.model.bean.mood;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A mood (a short status with a face and pictures) as the mood screens show it: its id, the author
 * (account and name), the text, the post time, the face (index and set), the pictures and comments,
 * and its send state (0 not sent, 2 sent, 3 waiting to be deleted on the server).
 */
public class MoodItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String jid;
	public String userName;
	public String content;
	public String time;
	public int face;
	public int faceType;
	public int imageIndex;
	public int sex;
	public int status;
	public int commentCount;
	public List<MoodImage> images = new ArrayList<MoodImage>();
	public List<MoodComment> comments = new ArrayList<MoodComment>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMoodId() {
		return id;
	}

	public void setMoodId(String moodId) {
		this.id = moodId;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getUserJid() {
		return jid;
	}

	public String getUserId() {
		return jid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDetail() {
		return content;
	}

	public void setDetail(String detail) {
		this.content = detail;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPostDate() {
		return time;
	}

	/** The key the lists page by: the post time. */
	public String getSortKey() {
		return time;
	}

	public int getFace() {
		return face;
	}

	public void setFace(int face) {
		this.face = face;
	}

	public int getMoodIndex() {
		return face;
	}

	public int getFaceType() {
		return faceType;
	}

	public void setFaceType(int faceType) {
		this.faceType = faceType;
	}

	public int getMoodType() {
		return faceType;
	}

	public int getImageIndex() {
		return imageIndex;
	}

	public void setImageIndex(int imageIndex) {
		this.imageIndex = imageIndex;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getState() {
		return status;
	}

	public void setState(int state) {
		this.status = state;
	}

	public int getSendState() {
		return status;
	}

	public void setSendState(int sendState) {
		this.status = sendState;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public List<MoodImage> getImages() {
		return images;
	}

	public void addMoodImage(MoodImage image) {
		images.add(image);
	}

	public List<MoodComment> getComments() {
		return comments;
	}

	public void setComments(List<MoodComment> comments) {
		this.comments = comments;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof MoodItem && id != null && id.equals(((MoodItem) other).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
