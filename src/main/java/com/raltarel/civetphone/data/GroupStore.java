package com.raltarel.civetphone.data;

import android.content.Context;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.CircleComment;
import com.raltarel.civetphone.model.bean.FriendCircle;

import java.util.ArrayList;
import java.util.List;

import app.model2.ChatMessage;
import app.model2.UserProfile;
import app.store.FriendCircleDao;
import app.store.GroupInfoDao;

/** The friend-circle posts and friend groups of the account as the contact and picture screens read them. */
public class GroupStore {

	public static GroupStore instance;
	public Context context;

	public GroupStore(Context context) {
		this.context = context;
	}

	public static GroupStore getInstance(Context context) {
		if (instance == null) {
			instance = new GroupStore(context);
		}
		return instance;
	}

	/** A post, from the friends' list or else the account's own. */
	public FriendCircle getFriendCircle(String circleId) {
		FriendCircleDao dao = FriendCircleDao.getInstance(context);
		ChatMessage post = dao.getRecord(circleId);
		if (post == null) {
			post = dao.getPersonalRecord(circleId);
		}
		return post == null ? new FriendCircle() : new FriendCircle(post);
	}

	/** How many friends' posts are stored. */
	public int getCount() {
		return FriendCircleDao.getInstance(context).getRecordCount();
	}

	/** Stores comments (CircleComment) of posts of the given kind (1 friends', 2 own). */
	public static void saveComments(List comments, int recordType) {
		List<UserProfile> rows = new ArrayList<UserProfile>();
		for (Object comment : comments) {
			rows.add(((CircleComment) comment).toUserProfile());
		}
		FriendCircleDao.getInstance(AppContext.getAppContext()).updateComments(rows, recordType);
	}

	/** Takes a removed contact out of the account's friend groups. */
	public static void removeUser(String jid) {
		GroupInfoDao.getInstance(AppContext.getAppContext()).deleteMember(jid);
	}
}
