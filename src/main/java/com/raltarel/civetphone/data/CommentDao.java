package com.raltarel.civetphone.data;

import android.content.Context;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.CircleComment;
import com.raltarel.civetphone.model.query.CommentQuery;

import java.util.ArrayList;
import java.util.List;

import app.model2.UserProfile;
import app.store.FriendCircleDao;

/** The stored comments of friend-circle posts, page by page. */
public class CommentDao {

	public Context context;

	public CommentDao(Context context) {
		this.context = context;
	}

	/** One page (from 1) of a post's comments, oldest first. */
	public static List<CircleComment> queryComments(CommentQuery query, String userId, String circleId, int page, int pageSize) {
		List<UserProfile> all = FriendCircleDao.getInstance(AppContext.getAppContext()).getCommentsOf(circleId, query.recordType);
		List<CircleComment> result = new ArrayList<CircleComment>();
		if (all == null) {
			return result;
		}
		int from = Math.max(0, (page - 1) * pageSize);
		for (int i = from; i < all.size() && i < from + pageSize; i++) {
			result.add(new CircleComment(all.get(i)));
		}
		return result;
	}
}
