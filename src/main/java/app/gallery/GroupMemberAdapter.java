/*
 * Drives a group member grid in which each entry is an account string, and the sentinel strings
 * "adduser" and "deleteuser" become the add and delete tiles. getView builds each member's name,
 * avatar and badge from the contact, conference and vCard stores, and mode decides whether remove
 * icons show. Sentinels are not rebuilt on refresh: the caller supplies them, and only the delete
 * handler rewrites them once no real member is left. The host Context must be a BaseActivity for
 * the add and member taps.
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
import app.store.ConferenceDao;
import app.store.ContacterManager;
import app.store.VCardDao;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.PersonalDynamicActivity;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import app.util.SelranoUtil;
import app.util.ImageLoader;
import app.util.ImageUtils;
import util.StringUtil;
import selrano.config.AppConstant;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.RoundRectImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import trace.ClickTracker;

public class GroupMemberAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list by reference, so the delete handler removes entries from it in
	 * place.
	 */
	public List<String> members;
	public LayoutInflater inflater;
	public Context context;
	/**
	 * Any value ending in "delete" turns on remove mode. The handlers switch between "normal" and
	 * "delete".
	 */
	public String mode = "normal";
	public LinearLayout footerLayout;
	public Button doneButton;
	/**
	 * Overwritten on each member bind, so it holds the vCard of the member bound most recently, or
	 * null.
	 */
	public VCardInfo currentCard;
	/**
	 * The room account used to look up occupant nicknames.
	 */
	public String ownerAccount;
	public int groupType;
	public TextView countText = null;
	public String titlePrefix = null;

	public GroupMemberAdapter(Context c, List<User> gallery, List<String> members, int groupType) {
		this.context = c;
		inflater = LayoutInflater.from(context);
		this.members = members;
		this.groupType = groupType;
	}

	public class MemberViewHolder {
		public RoundRectImageView avatar;
		public RoundRectImageView avatarSecond;
		public TextView badgeText;
		public TextView nameText;
		public ImageView deleteIcon;
		public Boolean selected = false;

		public void setSelected(Boolean selected) {
			this.selected = selected;
		}

		public void bind(String member) {

		}
	}

	/** Lets go of the views and the card the adapter holds once its screen is gone. */
	public void release() {
		footerLayout = null;
		doneButton = null;
		countText = null;
		currentCard = null;
	}

	public int getCount() {
		return members.size();
	}

	public Object getItem(int position) {
		return members.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final String member = members.get(position);
		MemberViewHolder holder = null;
		// Child views are looked up only for a fresh cell. A recycled cell reuses its tagged
		// holder, so each visibility below must be set again on every bind.
		if (convertView == null) {
			holder = new MemberViewHolder();
			convertView = inflater.inflate(R.layout.friendcircle_group_gridview, null);

			holder.avatar = (RoundRectImageView) convertView.findViewById(R.id.chatuserphoto);
			holder.avatarSecond = (RoundRectImageView) convertView.findViewById(R.id.chat_user_photo_second);
			holder.badgeText = (TextView) convertView.findViewById(R.id.chat_user_photo);
			holder.avatar.setBorderRadius(15);
			holder.avatar.setType(1);
			holder.nameText = (TextView) convertView.findViewById(R.id.chatusername);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.deleteuserImgV);
			holder.bind(member);
			convertView.setTag(holder);
		} else {
			holder = (MemberViewHolder) convertView.getTag();
		}
		holder.bind(member);

		if (member.equals("adduser")) {
			holder.nameText.setText(context.getResources().getString(R.string.addnew));
			ImageUtils.loadAvatar(context, "", holder.avatar, R.drawable.adduser);
			holder.badgeText.setVisibility(View.GONE);
			holder.avatarSecond.setVisibility(View.GONE);

		} else if (member.equals("deleteuser")) {
			holder.nameText.setText(context.getResources().getString(com.artifex.R.string.delete));

			ImageUtils.loadAvatar(context, "", holder.avatar, R.drawable.deleteuser);
			holder.badgeText.setVisibility(View.GONE);
			holder.avatarSecond.setVisibility(View.GONE);
		} else {
			// The user part is qualified with the configured XMPP server name to form the jid used
			// for contact lookups.
			String jid = StringUtil.addDomain(StringUtil.getUserPart(member), AppConstant.xmppServerName);
			holder.nameText.setText(ContacterManager.getInstance(context).getDisplayName(jid));
			// For anyone who is not a two-way private contact, a non-empty occupant nickname in
			// ownerAccount's room replaces the contact display name.
			if (!ContacterManager.getInstance(context).isBothPrivateContact(jid)) {
				String nickName = ConferenceDao.getInstance(context).getOccupantNickname(ownerAccount,
						StringUtil.getUserPart(member));
				if (null != nickName && !nickName.isEmpty()) {
					holder.nameText.setText(nickName);
				}
			}

			String filePath = AppConstant.appFilesPath + File.separator + ImageUtils.accountImgDir + StringUtil.getUserPart(member);
			// The vCard is looked up under the default domain. When one is found, its head type
			// drives the avatar; otherwise an empty head type is passed and the no-photo drawable
			// is the fallback.
			currentCard = VCardDao.getInstance(context).getVCardInfo(
					StringUtil.addDefaultDomain(StringUtil.getUserPart(member)));
			if(currentCard != null){
				ImageUtils.loadAvatarOrDefault(context, jid, currentCard.getHeadType(), holder.avatar, R.drawable.pin_person_nophoto_74);
			}else{
				ImageUtils.loadAvatarOrDefault(context, jid, "", holder.avatar, R.drawable.pin_person_nophoto_74);
			}
			User user = ContacterManager.getInstance(context).getContactByJid(jid);
			// Known contacts with friend type 0 or 1 hide the badge and the overlay avatar.
			if (user != null) {
				if (user.getFriendType() == 1 || user.getFriendType() == 0) {
					holder.badgeText.setVisibility(View.GONE);
					holder.avatarSecond.setVisibility(View.GONE);
				}
			} else {
				// Members not in contacts show the badge, with the overlay at 60% opacity. The
				// logged-in account is the exception; its jid is built from username plus server
				// name.
				String userJid = StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getUsername(),
						SelranoUtil.getLoginConfig(context).getServerName());
				if (!StringUtil.hasValue(userJid) || !userJid.equals(jid)) {
					holder.badgeText.setVisibility(View.VISIBLE);
					holder.avatarSecond.setVisibility(View.VISIBLE);
					holder.avatarSecond.setAlpha((float) 0.6);
				} else {
					holder.badgeText.setVisibility(View.GONE);
					holder.avatarSecond.setVisibility(View.GONE);
				}
			}

		}

		// The delete tile then gets the original-size drawable, which replaces the avatar loaded
		// above.
		if (member.equals("deleteuser")) {
			holder.nameText.setText(context.getResources().getString(com.artifex.R.string.delete));

			ImageLoader.loadOriginalSize(R.drawable.deleteuser, holder.avatar, context);
		}

		// In remove mode the sentinel tiles are hidden, and each real member is marked selected
		// with its remove icon shown.
		if (mode.endsWith("delete")) {
			if (member.equals("deleteuser") || member.equals("adduser")) {
				holder.avatar.setVisibility(View.INVISIBLE);
				holder.nameText.setVisibility(View.INVISIBLE);
				holder.deleteIcon.setVisibility(View.INVISIBLE);
			} else {
				holder.deleteIcon.setVisibility(View.VISIBLE);
				ImageLoader.loadOriginalSize(R.drawable.appitem_del_btn_normal, holder.deleteIcon, context);
				holder.setSelected(true);
			}

		} else {
			// Outside remove mode, views that a recycled cell hid during remove mode are made
			// visible again.
			holder.deleteIcon.setVisibility(View.INVISIBLE);
			holder.setSelected(false);
			if (holder.avatar.getVisibility() == View.INVISIBLE) {
				holder.avatar.setVisibility(View.VISIBLE);
				holder.nameText.setVisibility(View.VISIBLE);
			}
			if (member.equals("deleteuser") || member.equals("adduser")) {
				holder.avatar.setVisibility(View.VISIBLE);
				holder.nameText.setVisibility(View.VISIBLE);
			}
		}
		// Captured at bind time. The handlers below act on this value, not on the current mode.
		final Boolean selected = holder.selected;

		holder.avatar.setOnClickListener(new View.OnClickListener() {// 点击事件
					@Override
					public void onClick(View v) {
						ClickTracker.onClickStart(v);
						try {
							// In remove mode, tapping the add tile only returns to normal mode.
							// Otherwise it opens contact selection with the existing members
							// qualified by the login server domain and a limit of 1000. Request
							// code 101 sends the result back to the hosting activity.
							if (member.equals("adduser")) {
								if (selected) {
									setMode("normal");
									notifyDataSetChanged();
									return;
								}
								Intent intent = new Intent(context, ContactsSelectActivity.class);
								Bundle b = new Bundle();
								ArrayList<String> alreadymembers = new ArrayList<String>();
								for (int i = 0; i < members.size(); i++) {
									if (!members.get(i).equals("adduser") && !members.get(i).equals("deleteuser")) {
										alreadymembers.add(StringUtil.addDomain(members.get(i), ((BaseActivity) context)
												.getLoginConfig().getServerName()));
									}
								}
								b.putStringArrayList("members", alreadymembers);
								b.putInt("mode", 1);
								b.putBoolean("hidden_org", true);
								b.putString("title", context.getResources().getString(R.string.find_contact));
								b.putInt("limit", 1000);
								intent.putExtras(b);
								((BaseActivity) context).startActivityForResult(intent, 101);

							} else if (member.equals("deleteuser")) {
								// The delete tile toggles between delete and normal mode and
								// rebinds all cells.
								if (!selected) {
									setMode("delete");
									notifyDataSetChanged();
								} else {
									setMode("normal");
									notifyDataSetChanged();
								}
							} else {
								// A real member opens its personal page, with the account
								// qualified by the login server domain.
								Intent intent = new Intent();
								intent.setClass(context, PersonalDynamicActivity.class);
								intent.putExtra("selranoAccount", StringUtil.addDomain(member,
										((BaseActivity) context).getLoginConfig().getServerName()));
								context.startActivity(intent);
							}
						} finally {
							ClickTracker.onClickEnd();
						}
					}

				});

		holder.deleteIcon.setOnClickListener(new View.OnClickListener() {// 点击事件
					@Override
					public void onClick(View v) {
						ClickTracker.onClickStart(v);
						try {
							// Only cells bound in remove mode act on a tap.
							if (selected) {
								String item = member;
								members.remove(item);
								// flag counts sentinels, and equals the list size only when no
								// real member is left. For example, removing a from [a, adduser,
								// deleteuser] leaves [adduser, deleteuser] with flag 2.
								int flag = 0;
								for (int i = 0; i < members.size(); i++) {
									if (members.get(i).equals("adduser") || members.get(i).equals("deleteuser")) {
										flag++;
									}
								}
								if (flag == members.size()) {
									// Stepping i back after each removal keeps the next entry,
									// which has shifted into slot i, from being skipped. The list
									// then becomes a single adduser and remove mode ends; an empty
									// list (flag 0, size 0) also ends up as [adduser].
									for (int i = 0; i < members.size(); i++) {
										if (members.get(i).equals("adduser") || members.get(i).equals("deleteuser")) {
											members.remove(i);
											i--;
										}
									}
									members.add("adduser");
									setMode("normal");

								}
								// After any removal the done button appears and the footer is
								// hidden.
								if (doneButton != null) {
									doneButton.setVisibility(View.VISIBLE);
								}
								if (footerLayout != null) {
									footerLayout.setVisibility(View.GONE);
								}
								notifyDataSetChanged();
								// For groupType 5 the header shows the prefix and the count of
								// non-sentinel members. For example, two members left gives
								// Members(2).
								if (5 == groupType) {
									int memberCount = 0;
									for (int i = 0; i < members.size(); i++) {
										if (!members.get(i).equals("adduser") && !members.get(i).equals("deleteuser")) {
											memberCount += 1;
										}
									}
									String title = titlePrefix + "(" + memberCount + ")";
									countText.setText(title);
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
	 * getCount and getView need a list again before the adapter is redrawn.
	 */
	public void clearMembers() {
		this.members = null;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

}
