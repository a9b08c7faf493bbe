/*
 * Binds a grid of chat participants, where each SortableItem supplies an id and a name, plus two
 * action entries whose ids are "adduser" and "deleteuser". For each cell, getView loads either a
 * contact avatar or the matching action icon and builds a label. Its click listener then opens
 * contact selection, switches to delete mode, or opens the friend's info screen. Delete mode is
 * kept in the static mode field, which getView reads on every bind, so changeMode redraws the grid
 * right after setting it.
 */
package app.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.view.widget.RoundRectImageView;
import app.util.ToastUtil;

import app.store.ConferenceDao;

import java.util.ArrayList;
import java.util.List;

import app.xmpp.StringUtils;

import app.model2.SortableItem;
import app.model2.PreferenceConfig;

import util.StringUtil;
import app.util.ImageUtils;
import app.util.ImageLoader;

import trace.ClickTracer;

import app.dialog.DialogHelper;

public class ChatUserAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public List<SortableItem> items;
	public ArrayList<String> members;
	public Context context;
	public ConferenceDao manager;
	public String roomId;
	public String roomType;
	public DialogHelper dataController;
	/**
	 * Static, so a mode set through one adapter applies to every ChatUserAdapter until setMode
	 * runs again; getView treats only "delete" specially, and any other value behaves as normal.
	 */
	public static String mode = "normal";

	public ChatUserAdapter(Context c, List<SortableItem> list, ArrayList<String> mem, int max, String room,PreferenceConfig pConfig,String type) {

		new Handler(){
			@Override
			@SuppressLint("ShowToast")
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				if(msg.what == 0){
					reloadData();
					ToastUtil.show(context.getResources().getString(R.string.connection_failed));
				}else if(msg.what == 1){
					reloadData();
				}else if(msg.what == 2){
					ToastUtil.show(context.getResources().getString(R.string.cant_removeself));
					reloadData();
				}else if(msg.what == 3){
					ChatUserAdapter.this.notifyDataSetChanged();
					reloadData();
				}
			}
		};

		this.context = c;

		inflater = LayoutInflater.from(c);
		this.items = list;
		this.members = mem;
		this.roomType = type;
		this.roomId = room;

		manager = ConferenceDao.getInstance(c);

		pConfig.getDefaultTitle();

	}
	
	public final void reloadData() {
		dataController.dismiss();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells instead of failing.
		return (this.items != null) ? this.items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ShowToast")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder = null;

		// photo holds the item's name and tmp its id; the id decides which kind of cell this is,
		// and both feed the label below.
		final String photo = items.get(position).getName();
		final String tmp = items.get(position).getId();

		// New cells look up their views once and cache them in the holder; recycled cells reuse
		// the holder from the tag, so everything after this block must be set again on each bind.
		if (convertView == null) {

			holder = new ViewHolder2();

			convertView = this.inflater.inflate(R.layout.chat_user_gridview, null);
			holder.photo = (RoundRectImageView) convertView.findViewById(R.id.chatuserphoto);
			holder.photo.setType(1);
			holder.photo.setBorderRadius(15);
			holder.name = (TextView) convertView.findViewById(R.id.chatusername);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.deleteuser);
			holder.setJid(tmp);
			holder.setPhoto(photo);
			convertView.setTag(holder);
		
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		// Action entries show the add or delete icon whatever the theme index is; every other id
		// loads the contact avatar, with a placeholder drawable.
		if ("adduser".equals(tmp)) {

			int themeIndex = AppContext.themeIndex;
			if (themeIndex == 0) {
				ImageLoader.loadOriginalSize(R.drawable.adduser, holder.photo, this.context);
			} else if (themeIndex == 1) {
				ImageLoader.loadOriginalSize(R.drawable.adduser, holder.photo,
						this.context);

			} else {
				ImageLoader.loadOriginalSize(R.drawable.adduser, holder.photo,
						this.context);
			}
		} else if ("deleteuser".equals(tmp)) {
			int themeIndex = AppContext.themeIndex;
			if (themeIndex == 0) {
				ImageLoader.loadOriginalSize(R.drawable.deleteuser, holder.photo, this.context);
			} else if (themeIndex == 1) {
				ImageLoader.loadOriginalSize(R.drawable.deleteuser, holder.photo, this.context);

			} else {
				ImageLoader.loadOriginalSize(R.drawable.deleteuser, holder.photo, this.context);
			}
		} else {

			ImageUtils.loadContactAvatar(context, tmp, holder.photo, R.drawable.pin_person_nophoto_96);
		}

		// The label comes from the user part of the id, with the name passed to stripNickPrefix,
		// and is then XML-unescaped; action cells get a label too, which delete mode hides.
		holder.name.setText(StringUtils.unescapeFromXMLForNickName(StringUtil.stripNickPrefix(StringUtil.getUserPart(tmp), photo)));
		// Visibility is set in every branch because a recycled cell keeps whatever the previous
		// position left. In delete mode the two action cells are hidden and each member shows its
		// delete badge; otherwise all badges are hidden.
		if (mode.equals("delete")) {
			if ("deleteuser".equals(tmp) || "adduser".equals(tmp)){
				holder.photo.setVisibility(View.INVISIBLE);
				holder.name.setVisibility(View.INVISIBLE);
				holder.deleteButton.setVisibility(View.INVISIBLE);
			}else {
				holder.photo.setVisibility(View.VISIBLE);
				holder.name.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
				ImageLoader.loadOriginalSize(R.drawable.appitem_del_btn_normal, holder.deleteButton,context);
			}
		}else {
			holder.photo.setVisibility(View.VISIBLE);
			holder.name.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.INVISIBLE);
		}
		
		// A new listener is attached on each bind so it captures this position's tmp rather than
		// one from a recycled cell; when members is null a click only records the trace.
		holder.photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				ClickTracer.record(v);
				
				try {
				
				if(null != members)
				{
					if("adduser".equals(tmp)){ // 新增一个人
						
						Intent teamIntent = new Intent(context, ContactsSelectActivity.class);
						Bundle extras = new Bundle();
						extras.putStringArrayList("members", members);
						// For a "single" chat the selection is capped at 100 and roomType is
						// passed as the chatting jid; otherwise the cap comes from the stored
						// conference info for roomId.
						if("single".equals(roomId)){
							extras.putInt("limit", 100);
							extras.putString("chattingJid", roomType);
						}else{
							extras.putInt("limit", manager.getConfInfo(roomId).getMemberLimit());
							extras.putString("roomId", roomId);
						}
						
						extras.putInt("mode", 0);
						teamIntent.putExtras(extras);
						// The current screen is finished right after selection starts, so context
						// must be an Activity.
						context.startActivity(teamIntent);
						((Activity)context).finish();
	
					}else if("deleteuser".equals(tmp)){ // 删除人
						changeMode("delete");
						
					}else{
						Intent intent = new Intent();						
						intent.putExtra("type", 4);
						// Outside a single chat the id gets "@" plus the login domain appended
						// (context must be a BaseActivity), e.g. "bob" becomes "bob@" followed by
						// the domain; in a single chat tmp is passed unchanged.
						if(!"single".equals(roomId)){
							intent.putExtra("friendJID", tmp + "@" + ((BaseActivity)context).getLoginConfig().getDomain());							
						}else {
							intent.putExtra("friendJID", tmp);
						}
						intent.setClass(context, FriendInfoActivity.class);
						context.startActivity(intent);
					}
				}
				
				} finally {
					// Runs in finally so the trace ends even when a cast or starting an activity
					// throws.
					ClickTracer.finish();
				}
			}
		});
		return convertView;
	}

	/**
	 * Changes the shared static mode but redraws only this adapter; other instances pick up the
	 * new mode on their next redraw.
	 */
	public void changeMode(String am) {
		
		setMode(am);
		ChatUserAdapter.this.notifyDataSetChanged();
	}
	
	public static void setMode(String mode){
		ChatUserAdapter.mode = mode;
	}
	
	public class ViewHolder2 {
		public RoundRectImageView photo;
		public TextView name;
		public ImageView deleteButton;
		
		public void setJid(String tmp) {
		}
		
		public void setPhoto(String photo) {
		}
		
	}

}
