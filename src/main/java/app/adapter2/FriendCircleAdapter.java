/*
 * Binds ChatMessage items to FriendCircleItem views for a friend-circle list. Before binding a
 * message that has a reply, getView loads the users who commented on that reply from
 * FriendCircleDao and removes duplicates. If any users remain, it stores them on the message
 * through the hosting FriendsCircleActivity.
 */
package app.adapter2;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raltarel.civetphone.app.ui.FriendsCircleActivity;
import com.raltarel.view.widget.FriendView.FriendCircleItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.model2.ChatMessage;
import app.model2.UserProfile;
import app.store.FriendCircleDao;

/**
 * 朋友圈自定义适配器类
 */

public class FriendCircleAdapter extends BaseAdapter {

	public List<ChatMessage> items;
	public Context context;

	public FriendCircleAdapter(List<ChatMessage> items, Context context) {
		this.items = items;
		this.context = context;
	}

	public void clearItems() {
		// Dropping the list makes getCount return 0; no redraw is requested here.
		this.items = null;
	}

	@Override
	public int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChatMessage friendCircleItem = this.items.get(position);
		if (friendCircleItem.getReply() != null) {
			FriendCircleDao friendCircleDao = FriendCircleDao.getInstance(context);
			// The cast requires the DAO to return an ArrayList, and the context must be a
			// FriendsCircleActivity for the completion call below.
			ArrayList<UserProfile> list = (ArrayList<UserProfile>) friendCircleDao.getCommentsOf(friendCircleItem.getReply(), 1);

			// 去重，保持原有顺序
			Set<UserProfile> uniqueSet = new HashSet<UserProfile>();
			List<UserProfile> uniqueList = new ArrayList<UserProfile>();
			for (UserProfile user : list) {
				// Set.add returns false for a user already seen under UserProfile's equals and
				// hashCode, so only first occurrences reach uniqueList, in their original order;
				// e.g. [A, B, A] becomes [A, B].
				if (uniqueSet.add(user)) {
					uniqueList.add(user);
				}
			}

			list.clear();
			list.addAll(uniqueList);


			if (list.size() > 0) {

				friendCircleItem.setUsers(((FriendsCircleActivity) context).completeRevertInfos(list));

			}
		}

		if (convertView == null) {
			convertView = new FriendCircleItem(context, friendCircleItem);
			((FriendCircleItem) convertView).inflateViews();
		}
		((FriendCircleItem) convertView).bindItem(friendCircleItem, position);
		return convertView;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// BaseAdapter passes unregistration to Android's DataSetObservable, which throws on a null
		// observer; here a null is ignored instead.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

}
