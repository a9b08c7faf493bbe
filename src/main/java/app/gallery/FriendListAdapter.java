/*
 * Backs a grid of friend tiles for a group screen: each FriendItem becomes an avatar and name
 * cell, and the sentinel ids "adduser" and "deleteuser" become the add and delete tiles. Every
 * notifyDataSetChanged call first strips those sentinels and appends them again, so they always
 * sit at the end of friends. Tapping the delete tile flips editMode, after which getView shows a
 * remove icon on each real member; tapping that icon drops the item, tells the listener and
 * refreshes the grid. The host Context must be a BaseActivity, because the add and member taps
 * cast it to reach the login config and to start activities.
 */
package app.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import app.model2.SortableItem;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import app.util.SelranoUtil;
import app.util.ImageLoader;
import app.util.ImageUtils;
import util.StringUtil;
import com.raltarel.view.widget.RoundRectImageView;

import java.util.ArrayList;
import java.util.List;

import trace.ClickTracker;

public class FriendListAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list by reference when one is passed in, so removals in the delete
	 * handler and placeholder refreshes change that list in place.
	 */
	public List<FriendItem> friends = null;
	public Context context;
	public OnMemberRemovedListener listener;
	/**
	 * Optional views that any removal updates: doneButton is made visible and hintLayout is
	 * hidden. Either may be null.
	 */
	public Button doneButton;
	public LinearLayout hintLayout;
	/**
	 * Only groupType 5 makes a removal rewrite countText with the number of members left.
	 */
	public int groupType;
	/**
	 * Read when a cell is bound, so a change shows only after notifyDataSetChanged rebinds the
	 * cells.
	 */
	public boolean editMode = false;
	/**
	 * Set through setCountText and setTitlePrefix, and used only for the groupType 5 header.
	 */
	public TextView countText = null;
	public String titlePrefix = null;

	public FriendListAdapter(Context c, List<FriendItem> friends, int groupType, Button doneButton,
			LinearLayout hintLayout, OnMemberRemovedListener listener) {
		this.context = c;
		this.doneButton = doneButton;
		this.groupType = groupType;
		this.hintLayout = hintLayout;
		this.listener = listener;
		// A null list is replaced by an empty one, so getCount and refreshPlaceholders never see
		// null.
		if (friends != null) {
			this.friends = friends;
		} else {
			this.friends = new ArrayList<FriendItem>();
		}
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FriendItem item = friends.get(position);
		FriendViewHolder holder = null;

		// Child views are looked up only for a fresh cell. A recycled cell reuses the holder from
		// its tag, so every visibility set below must be reset on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.friendcircle_group_gridview, null);

			holder = new FriendViewHolder();
			holder.avatar = (RoundRectImageView) convertView.findViewById(R.id.chatuserphoto);
			holder.avatarSecond = (RoundRectImageView) convertView.findViewById(R.id.chat_user_photo_second);
			holder.badgeText = (TextView) convertView.findViewById(R.id.chat_user_photo);
			holder.avatar.setBorderRadius(15);
			holder.avatar.setType(1);
			holder.nameText = (TextView) convertView.findViewById(R.id.chatusername);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.deleteuserImgV);
			convertView.setTag(holder);
		} else {
			holder = (FriendViewHolder) convertView.getTag();
		}

		// Every branch below calls equals on jid, so items need non-null ids.
		final String jid = item.getId();
		holder.bind(jid);

		if (jid.equals("adduser")) {
			holder.nameText.setText(context.getResources().getString(R.string.addnew));
			ImageLoader.loadOriginalSize(R.drawable.adduser, holder.avatar, context);

		} else if (jid.equals("deleteuser")) {
			holder.nameText.setText(context.getResources().getString(com.artifex.R.string.delete));
			ImageLoader.loadOriginalSize(R.drawable.deleteuser, holder.avatar, context);

		} else {
			// The label uses getAvatar when it is non-null, otherwise getName.
			if (item.getAvatar() != null) {
				holder.nameText.setText(item.getAvatar());
			} else if (item.getName() != null) {
				holder.nameText.setText(item.getName());
			}
			// Former staff get a placeholder head for the current language. Codes other than cn,
			// tw, en and ja fall back to the cn image.
			if (item.isLeaveJob()) {
				if (SelranoUtil.getLanguageType().equals("cn"))
					ImageUtils.loadAvatar(context, "", holder.avatar, R.drawable.leave_job_head_cn);
				else if (SelranoUtil.getLanguageType().equals("tw"))
					ImageUtils.loadAvatar(context, "", holder.avatar, R.drawable.leave_job_head_tw);
				else if (SelranoUtil.getLanguageType().equals("en"))
					ImageUtils.loadAvatar(context, "", holder.avatar, R.drawable.leave_job_head_en);
				else if (SelranoUtil.getLanguageType().equals("ja"))
					ImageUtils.loadAvatar(context, "", holder.avatar, R.drawable.leave_job_head_ja);
				else
					ImageUtils.loadAvatar(context, "", holder.avatar, R.drawable.leave_job_head_cn);
			} else {
				// The remark is passed as the head type, with the no-photo drawable as the
				// fallback.
				String headType = item.getRemark();
				ImageUtils.loadAvatar(context, headType, holder.avatar, R.drawable.pin_person_nophoto_74);
			}
		}

		// hideBadge defaults to true, so the badge and overlay avatar appear only for items that
		// clear it. The overlay is then drawn at 60% opacity.
		if (item.isHideBadge()) {
			holder.badgeText.setVisibility(View.GONE);
			holder.avatarSecond.setVisibility(View.GONE);
		} else {
			holder.badgeText.setVisibility(View.VISIBLE);
			holder.avatarSecond.setVisibility(View.VISIBLE);
			holder.avatarSecond.setAlpha((float) 0.6);
		}

		// In edit mode every cell, placeholders included, is marked selected, and the add and
		// delete tiles are hidden so only real members show remove icons.
		if (editMode) {
			holder.deleteIcon.setVisibility(View.VISIBLE);
			ImageLoader.loadOriginalSize(R.drawable.appitem_del_btn_normal, holder.deleteIcon, context);
			holder.setSelected(true);

			if (jid.equals("deleteuser") || jid.equals("adduser")) {
				holder.avatar.setVisibility(View.INVISIBLE);
				holder.nameText.setVisibility(View.INVISIBLE);
				holder.deleteIcon.setVisibility(View.INVISIBLE);
			}
		} else {
			// A recycled cell may carry views hidden during an edit-mode bind, so leaving edit
			// mode must make them visible again.
			holder.deleteIcon.setVisibility(View.INVISIBLE);
			holder.setSelected(false);
			if (holder.avatar.getVisibility() == View.INVISIBLE) {
				holder.avatar.setVisibility(View.VISIBLE);
				holder.nameText.setVisibility(View.VISIBLE);
			}
			if (jid.equals("deleteuser") || jid.equals("adduser")) {
				holder.avatar.setVisibility(View.VISIBLE);
				holder.nameText.setVisibility(View.VISIBLE);
			}
		}
		// The selection is captured at bind time, and both click handlers act on this value, not
		// on the current editMode.
		final boolean selected = holder.selected;
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClickTracker.onClickStart(v);
				try {
					// In edit mode, tapping the add tile only leaves edit mode. Otherwise it opens
					// contact selection with the current members (sentinels skipped, login server
					// domain appended), and request code 101 sends the result back to the hosting
					// activity.
					if (jid.equals("adduser")) {
						if (selected) {
							setEditMode(false);
							notifyDataSetChanged();
							return;
						}
						Intent intent = new Intent(context, ContactsSelectActivity.class);
						Bundle b = new Bundle();
						ArrayList<String> alreadymembers = new ArrayList<String>();
						for (int i = 0; i < friends.size(); i++) {
							if (!friends.get(i).getId().equals("adduser") && !friends.get(i).getId().equals("deleteuser")) {
								alreadymembers.add(StringUtil.addDomain(friends.get(i).getId(),
										((BaseActivity) context).getLoginConfig().getServerName()));
							}
						}
						b.putStringArrayList("members", alreadymembers);
						b.putInt("mode", 1);
						b.putBoolean("hidden_org", true);
						b.putString("title", context.getResources().getString(R.string.find_contact));
						intent.putExtras(b);
						((BaseActivity) context).startActivityForResult(intent, 101);

					} else if (jid.equals("deleteuser")) {
						// The delete tile toggles edit mode and rebinds all cells.
						if (!selected) {
							setEditMode(true);
							notifyDataSetChanged();
						} else {
							setEditMode(false);
							notifyDataSetChanged();
						}
					} else {
						// A real member opens its info screen, with the id qualified by the login
						// server domain.
						Intent intent = new Intent(context, FriendInfoActivity.class);
						intent.putExtra("friendJID",
								StringUtil.addDomain(jid, ((BaseActivity) context).getLoginConfig().getServerName()));
						context.startActivity(intent);
					}
				} finally {
					ClickTracker.onClickEnd();
				}
			}
		});

		holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracker.onClickStart(v);
				try {
					// Only cells bound in edit mode react. The listener hears of the removal
					// before the item leaves friends.
					if (selected) {
						if (listener != null) {
							listener.onMemberRemoved(jid);
						}
						friends.remove(item);
						// flag counts the real members left, skipping sentinel ids in both bare
						// and default-domain form. For example, removing a from [a, b, adduser,
						// deleteuser] gives flag 1.
						int flag = 0;
						for (int i = 0; i < friends.size(); i++) {
							String member = friends.get(i).getId();
							if (member.equals("adduser") || member.equals("deleteuser")
									|| member.equals(StringUtil.addDefaultDomain("adduser"))
									|| member.equals(StringUtil.addDefaultDomain("deleteuser"))) {
								continue;
							}
							flag++;
						}
						// With no real members left, edit mode ends. The next refresh turns
						// [adduser, deleteuser] into just [adduser], because deleteuser is added
						// only when the list holds more than one item.
						if (flag == 0) {
							setEditMode(false);
						}
						if (doneButton != null) {
							doneButton.setVisibility(View.VISIBLE);
						}
						if (hintLayout != null) {
							hintLayout.setVisibility(View.GONE);
						}
						notifyDataSetChanged();
						// For groupType 5 the header becomes the prefix plus the count. For
						// example, prefix Members with flag 1 gives Members(1).
						if (5 == groupType) {
							String title = titlePrefix + "(" + flag + ")";
							if (countText != null) {
								countText.setText(title);
							}
						}
					}
				} finally {
					ClickTracker.onClickEnd();
				}
			}
		});

		return convertView;
	}

	/**
	 * Removes every sentinel entry, looping over a copy so friends can be changed during the loop.
	 * It then appends adduser, and appends deleteuser only when a real member comes before it: []
	 * becomes [adduser] and [a] becomes [a, adduser, deleteuser].
	 */
	public final void refreshPlaceholders() {
		List<FriendItem> temp = new ArrayList<FriendItem>();
		temp.addAll(friends);
		for (FriendItem member : temp) {
			if (member.getId().equals("adduser") || member.getId().equals("deleteuser")) {
				friends.remove(member);
			}
		}

		FriendItem add = new FriendItem();
		add.setId("adduser");
		friends.add(add);

		if (friends.size() > 1) {
			FriendItem remove = new FriendItem();
			remove.setId("deleteuser");
			friends.add(remove);
		}
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void setTitlePrefix(String titlePrefix) {
		this.titlePrefix = titlePrefix;
	}

	public void setCountText(TextView countText) {
		this.countText = countText;
	}

	/**
	 * Every refresh rebuilds the placeholders before observers redraw, so callers never add
	 * sentinel items themselves.
	 */
	@Override
	public void notifyDataSetChanged() {
		refreshPlaceholders();
		super.notifyDataSetChanged();
	}

	/**
	 * Caches one cell's views. selected mirrors editMode as it was at the cell's last bind.
	 */
	public class FriendViewHolder {
		public RoundRectImageView avatar;
		public RoundRectImageView avatarSecond;
		public TextView badgeText;
		public TextView nameText;
		public ImageView deleteIcon;
		public Boolean selected = false;

		public void setSelected(Boolean selected) {
			this.selected = selected;
		}

		public void bind(String jid) {

		}
	}

	public interface OnMemberRemovedListener {
		public void onMemberRemoved(String jid);
	}

	/**
	 * A sortable entry with two display flags: hideBadge defaults to true and leaveJob to false.
	 */
	public static class FriendItem extends SortableItem {
		public boolean hideBadge = true;
		public boolean leaveJob = false;

		public boolean isHideBadge() {
			return hideBadge;
		}

		public boolean isLeaveJob() {
			return leaveJob;
		}

		public void setHideBadge(boolean hideBadge) {
			this.hideBadge = hideBadge;
		}

		public void setLeaveJob(boolean leaveJob) {
			this.leaveJob = leaveJob;
		}
	}
}
