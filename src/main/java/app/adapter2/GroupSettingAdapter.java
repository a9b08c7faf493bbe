/*
 * Shows a group chat's members as tiles, with two marker entries whose ids are "adduser" and
 * "deleteuser" drawn as the add and remove tiles. The constructor looks up the room's admin
 * through ConferenceDao, and getView puts an admin badge on the matching member. Edit mode shows
 * delete icons and hides the marker tiles. getCount caches the row count in count, which getView
 * reads to pick the last row's background, so getCount must run before getView. setEditable does
 * not refresh the list: callers must call notifyDataSetChanged afterwards.
 */
package app.adapter2;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import logging.Logger;
import app.model2.ConferenceInfo2;
import app.model2.SortableItem;
import app.store.ConferenceDao;
import app.util.SelranoUtil;
import app.util.ImageUtils;
import util.StringUtil;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.view.widget.RoundRectImageView;

import java.util.ArrayList;
import java.util.List;

import app.xmpp.StringUtils;

public class GroupSettingAdapter extends BaseAdapter
{
	/**
	 * May be null. getCount then reports zero rows and getMemberIds returns an empty list.
	 */
	public List<SortableItem> items;
	/**
	 * Written only by getCount and read by getView to spot the last row.
	 */
	public int count = 0;

	public boolean editable = false;
	public OnClickListener itemClickListener = null;
	
	public Activity activity;
	public String adminJid;
	
	public String roomId = null;
	
	/**
	 * 获取除增减成员图标外的成员id
	 */
	public ArrayList<String> getMemberIds() {
		ArrayList<String> memberIds = new ArrayList<String>();
		if(items != null) {
			for(SortableItem si : items) {
				if(!"adduser".equals(si.getId()) && !"deleteuser".equals(si.getId())) {
					memberIds.add(si.getId());
				}
			}
		}
		return memberIds;
	}

	public boolean isEditable() {
		return editable;
	}

	public GroupSettingAdapter(List<SortableItem> items, String roomId, Activity activity)
	{
		super();
		this.items = items;
		this.activity = activity;
		this.roomId = roomId;
		
		// With a null or empty roomId no lookup is done, adminJid stays null and no row gets the
		// admin badge.
		if(roomId != null && !roomId.isEmpty()) {
			ConferenceDao confDao = ConferenceDao.getInstance(activity);
			ConferenceInfo2 confInfo = confDao.getConfInfo(roomId);
			if(confInfo != null && confInfo.getAdmin()!=null) {
				Logger.log(Log.DEBUG, "devuser----confInfo.getAdmin()---"+confInfo.getAdmin());
				// The domain is added here so it can be compared with ids that get the same
				// treatment in getView.
				this.adminJid = StringUtil.addDefaultDomain(confInfo.getAdmin());
			}
		}
		
	}

	public void setItems(List<SortableItem> items)
	{
		this.items = items;
		this.notifyDataSetChanged();
	}

	public void setEditable(boolean editable)
	{
		// Only stores the flag. Rows keep their old look until the adapter is redrawn.
		this.editable = editable;
	}

	public void setItemClickListener(OnClickListener itemClickListener)
	{
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getCount()
	{
		if (items == null)
		{
			count = 0;
		} else
		{
			count = items.size();
		}

		return count;
	}

	@Override
	public Object getItem(int arg0)
	{
		// Always null. Click handlers get the row's SortableItem from the layout tag set in
		// getView instead.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public class GroupSettingViewHolder
	{
		public RelativeLayout layout = null;
		public RoundRectImageView avatar = null;
		public ImageView adminNote = null;
		public ImageView deleteIcon = null;
		public TextView nameView = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		GroupSettingViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.groupchat_setting_item, parent, false);
			holder = new GroupSettingViewHolder();
			holder.layout = (RelativeLayout)convertView.findViewById(R.id.layout_group_set);
			holder.avatar = (RoundRectImageView)convertView.findViewById(R.id.iv_head);
			holder.adminNote=(ImageView) convertView.findViewById(R.id.iv_admin_note);
			holder.avatar.setType(1);
			holder.avatar.setBorderRadius(15);
			holder.deleteIcon = (ImageView)convertView.findViewById(R.id.iv_delete);
			holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
			// The listener is attached only when a row is inflated, so a later
			// setItemClickListener reaches only rows inflated after it.
			holder.layout.setOnClickListener(itemClickListener);
			convertView.setTag(holder);
		} else
		{
			holder = (GroupSettingViewHolder) convertView.getTag();
		}

		// With count 5, position 0 gets the first background, 4 the last, and 1 to 3 the middle
		// one. With one row, position 0 takes the first background.
		if (position == 0){
			convertView.setBackgroundResource(R.drawable.chat_setting_bg_first);
		}else if (position == count - 1){
			convertView.setBackgroundResource(R.drawable.chat_setting_bg_last);
		}else{
			convertView.setBackgroundResource(R.drawable.chat_setting_bg);
		}
		

		SortableItem si = items.get(position);
		String nodeName = StringUtil.getUserPart(si.getId());
		nodeName = StringUtil.stripNickPrefixAlt(nodeName, si.getName());
		holder.nameView.setText(StringUtils.unescapeFromXMLForNickName(nodeName));
		// Set for every row before the branches below. Member rows with priority 1 and the marker
		// tiles override it.
		holder.deleteIcon.setVisibility(editable ? View.VISIBLE : View.GONE);
		// The click listener on layout reads this tag to tell which member or marker tile was
		// tapped.
		holder.layout.setTag(si);

		if ("adduser".equals(si.getId()))
		{
			// INVISIBLE rather than GONE, so the hidden tile still takes its cell in the layout.
			holder.layout.setVisibility(editable ? View.INVISIBLE : View.VISIBLE);
			// While editing, the avatar is left unchanged because the whole tile is hidden.
			if (!editable)
			{
				switch (AppContext.themeIndex)
				{
					case 0:
						holder.avatar.setImageResource(R.drawable.adduser);
						break;
					case 1:
						holder.avatar.setImageResource(R.drawable.adduser);
						break;
					default:
						holder.avatar.setImageResource(R.drawable.adduser);
						break;
				}
			}
			holder.nameView.setText(activity.getResources().getString(R.string.add));
			holder.adminNote.setVisibility(View.INVISIBLE);
		} else if ("deleteuser".equals(si.getId()))
		{
			holder.layout.setVisibility(editable ? View.INVISIBLE : View.VISIBLE);
			if (!editable)
			{
				switch (AppContext.themeIndex)
				{
					case 0:
						holder.avatar.setImageResource(R.drawable.deleteuser);
						break;
					case 1:
						holder.avatar.setImageResource(R.drawable.deleteuser);
						break;
					default:
						holder.avatar.setImageResource(R.drawable.deleteuser);
						break;
				}
			}
			holder.nameView.setText(activity.getResources().getString(com.artifex.R.string.delete));
			holder.adminNote.setVisibility(View.INVISIBLE);
		} else
		{
			if (editable)
			{
				// Members with priority 1 never show a delete icon, even in edit mode.
				if (si.getPriority() == 1){
					holder.deleteIcon.setVisibility(View.GONE);
				}
			}

			// Needed because a recycled view may come from a marker tile that was made invisible.
			holder.layout.setVisibility(View.VISIBLE);
			Logger.log(Log.DEBUG, "devuser----roomId---is--"+roomId);
			// The comparison ignores case. adminJid carries the default domain, so the id (a stored
			// user part) gets it too.
			boolean isAdmin=adminJid != null && adminJid.equalsIgnoreCase(StringUtil.addDefaultDomain(si.getId()));
			// The group label marks members who have left. Their avatar is a fixed placeholder
			// instead of their photo.
			if(si.getGroup()!=null&&(si.getGroup().equals("離職")||si.getGroup().equals("离职"))){
				// Chooses the placeholder for the app language. Any language other than tw, en or
				// ja falls back to the cn image.
				if(SelranoUtil.getLanguageType().equals("cn")){
					ImageUtils.loadAvatarForActivity(activity, "", holder.avatar,R.drawable.leave_job_head_cn);
				}else if(SelranoUtil.getLanguageType().equals("tw")){
					ImageUtils.loadAvatarForActivity(activity, "", holder.avatar,R.drawable.leave_job_head_tw);
				}else if(SelranoUtil.getLanguageType().equals("en")){
					ImageUtils.loadAvatarForActivity(activity, "", holder.avatar,R.drawable.leave_job_head_en);
				}else if(SelranoUtil.getLanguageType().equals("ja")){
					ImageUtils.loadAvatarForActivity(activity, "", holder.avatar,R.drawable.leave_job_head_ja);
				}else{
					ImageUtils.loadAvatarForActivity(activity, "", holder.avatar,R.drawable.leave_job_head_cn);
				}
				
			}else{
				// The item's remark is passed as the avatar source, with the 96 no-photo image as
				// the default.
				ImageUtils.loadAvatarForActivity(activity, si.getRemark(), holder.avatar, R.drawable.pin_person_nophoto_96);
			}
			// INVISIBLE keeps the badge's space, so names line up whether or not the badge shows.
			if(isAdmin){
				holder.adminNote.setVisibility(View.VISIBLE);
			} else{
				holder.adminNote.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Same as setItems: replaces the list and redraws.
	 */
	public void setData(List<SortableItem> items) {
		setItems(items);
	}
}
