package com.raltarel.civetphone.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.model2.ChatMessage;
import app.model2.UserProfile;

/** A friend-circle post as the picture screens show it: who posted it, its text, pictures and comments. */
public class FriendCircle implements Serializable {

	private static final long serialVersionUID = 1L;

	public String circleId;
	public String friendJid;
	public String content;
	public List<String> images = new ArrayList<String>();
	public List<CircleComment> comments = new ArrayList<CircleComment>();
	public List<CircleComment> visibleComments = new ArrayList<CircleComment>();

	public FriendCircle() {
	}

	/** A post as FriendCircleDao keeps it (see app.model2.ChatMessage). */
	public FriendCircle(ChatMessage post) {
		this.circleId = post.getFriendCircleId();
		this.friendJid = post.getPublisher();
		this.content = post.getSenderAvatar();
		if (post.getFileNames() != null) {
			images.addAll(post.getFileNames());
		}
		if (post.getComments() != null) {
			for (UserProfile comment : post.getComments()) {
				comments.add(new CircleComment(comment));
			}
		}
	}

	public String getCircleId() {
		return circleId;
	}

	public String getFriendJid() {
		return friendJid;
	}

	public String getContent() {
		return content;
	}

	public List<String> getImages() {
		return images;
	}

	public List<CircleComment> getComments() {
		return comments;
	}

	public List<CircleComment> getVisibleComments() {
		return visibleComments;
	}

	public void setVisibleComments(List<CircleComment> visibleComments) {
		this.visibleComments = visibleComments;
	}
}
