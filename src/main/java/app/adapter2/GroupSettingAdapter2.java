/*
 * Lays out group members as a grid inside a list: each list row holds up to four member cells, so
 * getCount returns a row count and getView maps row and column back to a member index. The members
 * list may include the ids "adduser" and "deleteuser", which are drawn as add and remove tiles
 * instead of people. deleteMode hides those two tiles and shows per-member delete icons. getCount
 * writes memberCount and rowCount, and getView reads them, so each bind uses the values from the
 * latest getCount call. Cell clicks reach itemClickListener with the cell's SortableItem in the
 * view tag.
 */
package app.adapter2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.view.widget.RoundRectImageView;

import java.util.ArrayList;
import java.util.List;

import app.xmpp.StringUtils;

import app.model2.ConferenceInfo2;
import app.model2.SortableItem;
import app.store.ConferenceDao;
import app.util.SelranoUtil;
import app.util.ImageUtils;
import util.StringUtil;

public class GroupSettingAdapter2 extends BaseAdapter {

	/**
	 * Only getCount writes memberCount and rowCount; getView reads them to bound the member index
	 * and to pick the last-row background.
	 */
	public int memberCount = 0;
	public int rowCount = 0;
	/**
	 * Cells per row; getView indexes layoutIds by column, so this must not exceed the four ids
	 * listed there.
	 */
	public int columnCount = 4;
	public Activity activity;

	public List<SortableItem> members;
	public boolean deleteMode = false;

	public int[] layoutIds = { R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4 };

	public View.OnClickListener itemClickListener = null;
	
	/**
	 * Key for a conference lookup in getView whose admin id decides which member gets the admin
	 * badge; null or empty skips the lookup.
	 */
	public String creatorJid = null;

	public GroupSettingAdapter2(List<SortableItem> members, String creatorJid, Activity activity) {
		this.members = members;
		this.activity = activity;
		this.creatorJid = creatorJid;
	}
	/**
	 * Returns member ids in list order, skipping the two tile ids; a null list gives an empty
	 * result.
	 */
	public ArrayList<String> getMemberJids(){
		ArrayList<String> list1=new ArrayList<String>();

		if(members!=null) {
			for (SortableItem item :	members){
				if ("adduser".equals(item.getId())||"deleteuser".equals(item.getId())) {

				} else {
					list1.add(item.getId());
				}
			}
		}
		return list1;
	}
	public boolean isDeleteMode(){
		return deleteMode;
	}
	/**
	 * notifyDataSetChanged makes the list call getCount again, which refreshes memberCount and
	 * rowCount for the new list.
	 */
	public void setMembers(List<SortableItem> list){
		members =list;
		notifyDataSetChanged();
	}
	public void setDeleteMode(boolean deleteMode){
		// No refresh is triggered here, so the caller must notify the adapter for the new mode to
		// show.
		this.deleteMode=deleteMode;
	}
	public void setOnMemberClickListener(View.OnClickListener itemClickListener){
		// getView attaches the listener only when it inflates a row, so rows created before this
		// call keep the old listener.
		this.itemClickListener=itemClickListener;
	}
	@Override
	public int getCount() {
		if (members == null) {
			// memberCount keeps its previous value here; getView draws nothing because rowCount is
			// zero.
			rowCount = 0;
		} else {
			memberCount = members.size();
			// Ceiling division: 9 members with 4 columns gives (9 + 3) / 4 = 3 rows, and the last
			// row has one filled cell.
			rowCount = (memberCount + columnCount - 1) / columnCount;
		}

		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		// A row holds several members, so no single item stands for a position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupMemberHolder holder;
		View view = convertView;
		if (view == null) {
			// Each cell's views are looked up once per inflated row and cached in the holder,
			// which later binds reuse through the view tag.
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.groupchat_setting_item_backup, parent, false);
			holder = new GroupMemberHolder(columnCount);
			for (int i = 0; i < columnCount; i++) {
				holder.layouts[i] = (RelativeLayout) view.findViewById(layoutIds[i]);
				holder.avatars[i] = (RoundRectImageView) holder.layouts[i].findViewById(R.id.iv_head);
				holder.adminNoteIcons[i] = (ImageView)holder.layouts[i].findViewById(R.id.iv_admin_note);

				holder.avatars[i].setType(1);
				holder.avatars[i].setBorderRadius(15);
				holder.deleteIcons[i] = (ImageView) holder.layouts[i].findViewById(R.id.iv_delete);
				holder.nameViews[i] = (TextView) holder.layouts[i].findViewById(R.id.tv_name);
				holder.locationIcons[i] = (ImageView) holder.layouts[i].findViewById(R.id.share_location);

				// 给头像设置监听器
				holder.layouts[i].setOnClickListener(itemClickListener);

			}
			view.setTag(holder);
		} else {
			holder = (GroupMemberHolder) view.getTag();
		}

		// 设置背景
		if (position == 0) {
			// A single row matches position 0 first, so it gets the first-row background.
			view.setBackgroundResource(R.drawable.chat_setting_bg_first);
		} else if (position == rowCount - 1) {
			view.setBackgroundResource(R.drawable.chat_setting_bg_last);
		} else {
			view.setBackgroundResource(R.drawable.chat_setting_bg);
		}

		// 设置每行的头像
		for (int i = 0; i < columnCount; i++) {
			// Member index is position * columnCount + i, e.g. row 2, column 1 gives 9. Cells past
			// memberCount become INVISIBLE so the row keeps its spacing.
			if (position * columnCount + i < memberCount) {
				SortableItem item = members.get(position * columnCount + i);
				holder.nameViews[i].setText(app.xmpp.StringUtils.unescapeFromXMLForNickName(StringUtil.stripNickPrefix(StringUtil.getUserPart(item.getId()), item.getName())));
				holder.deleteIcons[i].setVisibility(deleteMode ? View.VISIBLE : View.GONE);
				// The shared click listener reads the tapped member from this tag.
				holder.layouts[i].setTag(item);
				if ("adduser".equals(item.getId())) {
					// In delete mode the tile is hidden and its avatar is left unchanged.
					holder.layouts[i].setVisibility(deleteMode ? View.INVISIBLE : View.VISIBLE);
					if (!deleteMode) {
						// 设置加人头像
						holder.avatars[i].setImageResource(R.drawable.adduser);
					}
					holder.nameViews[i].setText(activity.getResources().getString(R.string.add));
					holder.locationIcons[i].setVisibility(View.GONE);
					holder.adminNoteIcons[i].setVisibility(View.INVISIBLE);
				} else if ("deleteuser".equals(item.getId())) {
					holder.layouts[i].setVisibility(deleteMode ? View.INVISIBLE : View.VISIBLE);
					if (!deleteMode) {
						// 设置删人头像
						holder.avatars[i].setImageResource(R.drawable.deleteuser);
					}
					holder.nameViews[i].setText(activity.getResources().getString(com.artifex.R.string.delete));
					holder.locationIcons[i].setVisibility(View.GONE);
					holder.adminNoteIcons[i].setVisibility(View.INVISIBLE);
				} else {
					if (deleteMode) {
						// Members with priority 1 never show a delete icon, even in delete mode.
						if (item.getPriority() == 1) {
							holder.deleteIcons[i].setVisibility(View.GONE);
						}
					}
					holder.layouts[i].setVisibility(View.VISIBLE);
					boolean isCreator = false;
					if (creatorJid != null && !creatorJid.isEmpty()) {
						// One database lookup per member cell on every bind; the badge shows when
						// the conference admin id, with the default domain added, matches the
						// member id ignoring case.
						ConferenceInfo2 info = ConferenceDao.getInstance(activity).getConfInfo(creatorJid);
						if (info != null) {
							if (info.getAdmin() != null && (StringUtil.addDefaultDomain(info.getAdmin())).equalsIgnoreCase(item.getId())) {
								isCreator = true;
							}
						}
					}
					ImageUtils.loadAvatarOrDefault(activity, item.getId(), item.getRemark(), holder.avatars[i], R.drawable.pin_person_nophoto_96);
					if (isCreator) {
						holder.adminNoteIcons[i].setVisibility(View.VISIBLE);
					} else {
						holder.adminNoteIcons[i].setVisibility(View.INVISIBLE);
					}
					// The logged-in user's location icon follows ChatActivity.isShareMyLocation2.
					// Other members show it when they share their location (stored as the priority).
					if (item.getId().equals(StringUtil.addDefaultDomain(SelranoUtil.getLoginConfig(activity).getUserName()))) {
						if (ChatActivity.isShareMyLocation2) {
							holder.locationIcons[i].setVisibility(View.VISIBLE);
						} else {
							holder.locationIcons[i].setVisibility(View.GONE);
						}
					} else {
						if (item.getPriority() == 1) {
							holder.locationIcons[i].setVisibility(View.VISIBLE);
						} else {
							holder.locationIcons[i].setVisibility(View.GONE);
						}
					}

				}

			} else {
				// Recycled rows can hold stale cells, so unused cells are hidden on every bind.
				holder.layouts[i].setVisibility(View.INVISIBLE);
			}

		}

		return view;
	}

	public class GroupMemberHolder {
		public RelativeLayout[] layouts = null;
		public RoundRectImageView[] avatars = null;
		public ImageView[] adminNoteIcons = null;
		public ImageView[] deleteIcons = null;
		public TextView[] nameViews = null;
		public ImageView[] locationIcons = null;

		public GroupMemberHolder(int count) {
			layouts = new RelativeLayout[count];
			avatars = new RoundRectImageView[count];
			adminNoteIcons = new ImageView[count];
			deleteIcons = new ImageView[count];
			nameViews = new TextView[count];
			locationIcons = new ImageView[count];
		}
	}
}
