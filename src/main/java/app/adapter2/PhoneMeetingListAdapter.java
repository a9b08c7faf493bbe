/*
 * Lists ConferenceInfo records for past and ongoing phone conferences, each row showing member
 * names, update time and a status icon. The status comes from two places: the record's own status
 * ("-1" unanswered, "2" answered) and the related PhoneConference status ("close" or "interrupt"
 * for ended). Anything else counts as still calling. getView increments callingCount for each
 * calling row it binds, and notifyDataSetChanged resets it to zero before the redraw, so the field
 * counts calling rows bound since the last notify. getInCallingNumber checks the same condition
 * directly over the list.
 */
package app.adapter2;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import app.model2.ConferenceInfo;
import app.model2.ConferenceParticipant;
import app.model2.PhoneConference;
import app.store.ContacterManager;
import app.util.ImageLoader;
import util.StringUtil;

/**
 * 会议列表所使用的Adapter
 */
public class PhoneMeetingListAdapter extends BaseAdapter {

	public android.view.LayoutInflater inflater;

	/**
	 * Starts as an empty list so getView and getInCallingNumber work even when the constructor is
	 * given null; a non-null argument replaces it with the caller's own list.
	 */
	public List<ConferenceInfo> conferences = new ArrayList<ConferenceInfo>();
	
	public View.OnClickListener clickListener;

	public View.OnLongClickListener longClickListener;

	public int callingCount = 0;

	public Context context;

	/**
	 * Leaves context and inflater null, so getView works only with the other constructor.
	 */
	public PhoneMeetingListAdapter() {
		callingCount = 0;
	}

	public PhoneMeetingListAdapter(
			Context context, List<ConferenceInfo> conferences,
			View.OnClickListener clickListener,
			View.OnLongClickListener longClickListener) {

		this.context = context;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ContacterManager.getInstance(context);

		this.clickListener = clickListener;
		this.longClickListener = longClickListener;

		// init the conferences
		if (conferences != null)
			this.conferences = conferences;
	}

	/**
	 * 获取呼叫中数量
	 * 
	 * @return int 呼叫中数量
	 */
	public int getInCallingNumber() {
		int count = 0;
		// Each record must have a non-null related PhoneConference, since isCalling reads its
		// status.
		for (ConferenceInfo info : this.conferences) {
			if (isCalling(info)) {
				count++;
			}
		}
		Logger.log(Log.DEBUG, "do====PhoneMeetingListAdapter.getInCallingNumber:"
				+ count);
		return count;
	}

	private boolean isCalling(ConferenceInfo info) {
		PhoneConference related = info.getRelatedInfo();
		// Constant-first equals treats null as not matching, so a record with null statuses in
		// both places counts as calling, as it does in getView.
		return !"-1".equals(info.getStatus()) && !"2".equals(info.getStatus())
				&& !"close".equals(related.getStatus())
				&& !"interrupt".equals(related.getStatus());
	}

	@Override
	public int getCount() {
		return this.conferences == null ? 0 : this.conferences.size();
	}

	@Override
	public Object getItem(int position) {
		return this.conferences.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void mergeConferences(List<ConferenceInfo> conferences) {
		if (conferences != null) {
			// Copies into the current list instead of replacing the reference, so when that list
			// came from the constructor the caller's list changes too. No redraw is requested
			// here.
			this.conferences.clear();
			this.conferences.addAll(conferences);
		}
		else {
			Logger.log(Log.ERROR, "PhoneMeetListAdapter.do====merge   userList  null !!!");
		}
	}

	public class MeetingViewHolder {
		public TextView nameView;
		public TextView statusView;
		public ImageView iconView;
	}

	public class ConferenceEntry {

		public String title;
		public String subtitle;
		public PhoneConference conference;
		private List<String> participants = new ArrayList<String>();

		public String getTitle() {
			return this.title;
		}

		public String getSubtitle() {
			return this.subtitle;
		}

		public PhoneConference getConference() {
			return this.conference;
		}

		public void setSubtitle(String subtitle) {
			this.subtitle = subtitle;
		}

		public void setConference(PhoneConference conference) {
			this.conference = conference;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		ConferenceInfo conferenceForShow = this.conferences.get(position);
		PhoneConference phoneConference = conferenceForShow
				.getRelatedInfo();

		MeetingViewHolder holder;

		// reuse views
		if (rowView == null) {
			holder = new MeetingViewHolder();

			rowView = inflater.inflate(R.layout.meeting_listitem, null);
			// configure view holder
			holder.nameView = (TextView) rowView.findViewById(R.id.member_name);
			holder.statusView = (TextView) rowView.findViewById(R.id.creat_state);
			holder.iconView = (ImageView) rowView.findViewById(R.id.meet_image);

			rowView.setTag(holder);
		}
		else {
			holder = (MeetingViewHolder) rowView.getTag();
		}

		List members = phoneConference.getParticipants();
		Logger.log(Log.DEBUG, "PhoneMeetListAdapter.getView  members : " + members);
		String memberNames = conferenceForShow.getTitle();
		Logger.log(Log.DEBUG, "PhoneMeetListAdapter.getView  memberNames : " + memberNames);
		Logger.log(Log.DEBUG, "PhoneMeetListAdapter.getView  phoneConferenceForShow.getCount() : "
				+ conferenceForShow.getCount());
		String membernames = "";
		if (StringUtil.hasValue(memberNames)) {
			// The title is cut at its last comma: "Ann,Bob," with count 3 becomes "Ann,Bob ( 3 )",
			// and with count 1 just "Ann,Bob". The title must contain a comma.
			if (conferenceForShow.getCount() > 1) {
				membernames = memberNames.substring(0, memberNames.lastIndexOf(",")) + " ( "
						+ conferenceForShow.getCount() + " )";
			}
			else {
				membernames = memberNames.substring(0, memberNames.lastIndexOf(","));
			}

		}
		else if (members != null && members.size() > 0) {
			// Without a title, names are joined with commas and the count suffix goes after the
			// last one: members A and B with count 2 give "A,B ( 2 )".
			for (int i = 0; i < members.size() - 1; i++) {
				membernames += ((ConferenceParticipant) members.get(i)).getParticipantName() + ",";
			}
			if (conferenceForShow.getCount() > 1) {
				membernames += ((ConferenceParticipant) members.get(members.size() - 1))
						.getParticipantName() + " ( " + conferenceForShow.getCount() + " )";
			}
			else {
				membernames += ((ConferenceParticipant) members.get(members.size() - 1))
						.getParticipantName();
			}
		}
		holder.nameView.setText(membernames);
		// The related conference and the record are stored as tags so the shared click listeners
		// can find the row's data.
		holder.nameView.setTag(conferenceForShow.getRelatedInfo());
		holder.statusView.setText(conferenceForShow.getUpdateTime());
		holder.statusView.setTag(conferenceForShow);

		rowView.setOnClickListener(clickListener);

		Logger.log(Log.DEBUG, "PhoneMeetListAdapter.getView--phoneConference.getStatus()-->"
				+ phoneConference.getStatus());

		// 通话状态为-1：未接通图标
		if (conferenceForShow.getStatus() != null && conferenceForShow.getStatus().equals("-1")) {
			ImageLoader.loadOriginalSize(R.drawable.call_noanswer_new_icon, holder.iconView,
					this.context);
			// Finished rows accept long clicks; calling rows clear the listener so a reused row
			// cannot keep one.
			rowView.setOnLongClickListener(longClickListener);
		}
		// 通话状态2的已接的话
		else if (conferenceForShow.getStatus() != null && conferenceForShow.getStatus().equals("2")) {
			ImageLoader.loadOriginalSize(R.drawable.call_answered_new_icon, holder.iconView,
					this.context);
			rowView.setOnLongClickListener(longClickListener);
		}
		else if ("close".equals(phoneConference.getStatus())
				|| "interrupt".equals(phoneConference.getStatus())) {
			// 呼叫结束后，已经无效的会议
			ImageLoader.loadOriginalSize(R.drawable.call_out_new_icon, holder.iconView,
					this.context);
			rowView.setOnLongClickListener(longClickListener);
		}
		else {
			// 呼叫中
			ImageLoader.loadOriginalSize(R.drawable.call_ing_new_icon, holder.iconView,
					this.context);
			rowView.setOnLongClickListener(null);
			// Counted on every bind, so a calling row drawn twice between notifies adds two.
			callingCount++;
		}

		return rowView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Reset before the super call, which triggers the rebinds that count again.
		callingCount = 0;
		super.notifyDataSetChanged();
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
