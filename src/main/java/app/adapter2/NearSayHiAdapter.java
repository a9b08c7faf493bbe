/*
 * Shows friend requests from nearby users as rows with an avatar, a name, a summary and either an
 * accept button or a status text. getView picks the button or the status from the request's row id
 * and then lets the local contact's roster state override it. The click listener from the
 * constructor goes only on accept buttons, each tagged with its MessageItem2 so the listener can
 * tell which request was pressed.
 */
package app.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.RoundRectImageView;

import java.util.List;

import org.jivesoftware.smack.packet.RosterPacket;
import app.xmpp.StringUtils;

import app.model2.MessageItem2;
import app.store.ContacterManager;
import app.util.ImageUtils;
import logging.Logger;

public class NearSayHiAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public Context context;
	public List<MessageItem2> requests;
	public View.OnClickListener clickListener;

	public NearSayHiAdapter(Context context, List<MessageItem2> requests, View.OnClickListener clickListener) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.requests = requests;
		this.clickListener = clickListener;
	}

	public void updateRequests(List<MessageItem2> requests, VCardInfo[] headUrls) {
		this.requests = requests;
		notifyDataSetChanged();
	}

	/**
	 * Unlike updateRequests this does not call notifyDataSetChanged, so the caller must refresh
	 * the list itself.
	 */
	public void setRequests(List<MessageItem2> requests) {
		this.requests = requests;
	}

	@Override
	public int getCount() {
		return null == requests ? 0 : requests.size();
	}

	@Override
	public Object getItem(int position) {
		return requests.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NearSayHiHolder holder = null;
		String headpic = null;
		final MessageItem2 sayHi = requests.get(position);
		String nickname = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.near_say_hi_item, null);
			holder = new NearSayHiHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.near_friend_name);
			holder.avatar = (RoundRectImageView) convertView.findViewById(R.id.near_new_friend_icon);// 头像
			// Shape settings are applied only when the row is created; recycled rows keep them
			// from their first bind.
			holder.avatar.setType(1);
			holder.avatar.setBorderRadius(10);
			holder.summaryView = (TextView) convertView.findViewById(R.id.near_friend_notice_content);// 邀请加好友信息摘要
			holder.acceptButton = (Button) convertView.findViewById(R.id.near_submit_subscribe);// 邀请加好友确认按键
			holder.statusView = (TextView) convertView.findViewById(R.id.near_type);
			convertView.setTag(holder);
		} else {
			holder = (NearSayHiHolder) convertView.getTag();
		}
		headpic = sayHi.getSubject();
		// The subject, the same value used below to look up the local contact, is stored under
		// glide_image_tag on the avatar, while the image itself is loaded from the footer.
		holder.avatar.setTag(R.id.glide_image_tag, headpic);
		if (sayHi.getLink() != null && sayHi.getLink().equals("0")) {
		}
		ImageUtils.loadAvatar(context, sayHi.getFooter(), holder.avatar, R.drawable.pin_person_nophoto_74);
		nickname = StringUtils.unescapeFromXMLForNickName(sayHi.getBody());
		holder.nameView.setText(nickname);
		holder.summaryView.setText(sayHi.getSummary());
		holder.summaryView.setTag(sayHi);
		holder.acceptButton.setTag(sayHi);

		// Null when the requester is not a local contact; this decides both the row id 4 text and
		// the final override.
		User user = ContacterManager.getInstance(context).getUser(sayHi.getSubject());
		Logger.log(Log.DEBUG, "NearSayHiAdapter.getView.user===" + user);

		// Row id 2 is the only case with a visible accept button and a listener; row ids other
		// than 1, 2, 4 and 5 change neither view, so a recycled row keeps the visibility and text
		// from its previous request.
		if (sayHi.getRowId() == 2) {
			Logger.log(Log.DEBUG,
					"tom====================sayHi.getSayHiAction() == 2=" + sayHi.getRowId() + "消息：" + sayHi.getSummary());
			holder.acceptButton.setVisibility(View.VISIBLE);
			holder.statusView.setVisibility(View.GONE);
			holder.acceptButton.setText(context.getResources().getString(com.artifex.R.string.accept));
			// A recycled row that later hides the button keeps this listener, while the button's
			// tag is updated on every bind.
			holder.acceptButton.setOnClickListener(clickListener);
		} else if (sayHi.getRowId() == 1) {
			holder.acceptButton.setVisibility(View.GONE);
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText(context.getResources().getString(R.string.wait_accept));
		} else if (sayHi.getRowId() == 4) {
			Logger.log(Log.DEBUG,
					"tom====================sayHi.getSayHiAction() == 4=" + sayHi.getRowId() + "消息：" + sayHi.getSummary());

			// With row id 4, a missing local contact reads as a deleted relation and a present one
			// as accepted.
			if (user == null) {
				holder.acceptButton.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText(context.getResources().getString(R.string.relation_delete));
			} else {
				holder.acceptButton.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText(context.getResources().getString(R.string.relation_accepted));
			}
		} else if (sayHi.getRowId() == 5) {
			Logger.log(Log.DEBUG,
					"tom====================sayHi.getSayHiAction() == 5=" + sayHi.getRowId() + "消息：" + sayHi.getSummary());
			holder.acceptButton.setVisibility(View.GONE);
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText(context.getResources().getString(R.string.request_over_time));
		}

		// Runs after the row id cases, so a mutual roster subscription of type both always shows
		// accepted; for example a row id 2 request from such a user has its accept button hidden.
		if (user != null && RosterPacket.ItemType.both.equals(user.getItemType())) {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.acceptButton.setVisibility(View.GONE);
			holder.statusView.setText(context.getResources().getString(R.string.relation_accepted));
		}
		return convertView;
	}

	public class NearSayHiHolder {
		public RoundRectImageView avatar;// 头像
		public TextView nameView;// 用户名
		public TextView statusView;
		public TextView summaryView;// 邀请加好友信息摘要
		public Button acceptButton;// 邀请加好友确认按键
	}
}
