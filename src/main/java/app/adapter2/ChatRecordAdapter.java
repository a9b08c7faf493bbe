/*
 * Shows search results of chat records as rows with an avatar, a title and the matched content.
 * getView fills a reused ChatRecordHolder, loading a single contact avatar for one-to-one records
 * and a composed group head plus the conference title for group records. setRecords replaces the
 * list and refreshes at once, and the click listener set beforehand is attached to every row.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.RoundRectImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model2.SearchBean;
import app.store.ConferenceDao;
import app.store.VCardDao;
import app.util.ImageUtils;
import util.StringUtil;

public class ChatRecordAdapter extends BaseAdapter {
	public ArrayList<SearchBean> records;
	public LayoutInflater inflater;
	/**
	 * Overwritten on each getView call with the heads map of the row being bound, so it only holds
	 * the values of the last bound row.
	 */
	public Map<String, String> extras;
	public View.OnClickListener itemClickListener;

	public ChatRecordAdapter(Context context) {
		super();
		this.inflater = LayoutInflater.from(context);
	}

	public void setRecords(ArrayList<SearchBean> records) {
		this.records = records;
		this.notifyDataSetChanged();
	}

	public void setItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		extras = records.get(position).getHeads();
		ChatRecordHolder holder = null;
		if (null == convertView) {
			// Inflated with a null parent, so layout parameters from the root of the row layout
			// are not applied.
			convertView = inflater.inflate(R.layout.chat_record_list, null);
			holder = new ChatRecordHolder();
			holder.divider = convertView.findViewById(R.id.view);
			holder.avatar = (RoundRectImageView) convertView.findViewById(R.id.head_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ChatRecordHolder) convertView.getTag();
		}
		// Set on every bind, not only on creation, so recycled rows always get the same rounded
		// shape.
		holder.avatar.setType(1);
		holder.avatar.setBorderRadius(15);
		// The record id decides the branch, with StringUtil.isGroupChat telling group records from
		// one-to-one ones.
		if (!StringUtil.isGroupChat(records.get(position).getId())) {
			// The head value from the record's heads map gets a fixed suffix appended before it is
			// used as the avatar key.
			String avatarURL = extras.get("head") + "@ecomopenfire";
			ImageUtils.loadContactAvatar(convertView.getContext(), avatarURL, holder.avatar,
					R.drawable.pin_person_nophoto_50);
			holder.title.setText(records.get(position).getTitle());
		} else {
			ConferenceDao conferenceDao = ConferenceDao.getInstance(AppContext.getAppContext());
			// Builds a map from each active member jid to its head type, using an empty string for
			// members without a VCard. The stored member id is a user part; the card's key has the domain.
			List<String> ids = conferenceDao.getActiveJids(records.get(position).getId());
			Map<String, String> headTypeMap = new HashMap<String, String>();
			for (int i = 0; i < ids.size(); i++) {
				String headType = "";
				// Looked up one member at a time, so a group with 20 active members makes 20 VCard
				// queries on each bind.
				VCardInfo vcardInfo = VCardDao.getInstance(AppContext.getAppContext()).getVCardInfo(StringUtil.addDefaultDomain(ids.get(i)));
				if(vcardInfo != null){
					headType = vcardInfo.getHeadType();
				}
				headTypeMap.put(ids.get(i), headType);
			}
			ImageUtils.loadGroupHead(headTypeMap, AppContext.getAppContext(), records.get(position).getId(),
					holder.avatar);
			holder.title.setText(conferenceDao.getConfTitle(records.get(position).getId(), AppContext.getAppContext()));
		}
		holder.content.setText(records.get(position).getContent());
		// The content view carries the whole SearchBean as its tag, while the shared listener goes
		// on the row view itself.
		holder.content.setTag(records.get(position));
		convertView.setOnClickListener(itemClickListener);
		return convertView;
	}

	public class ChatRecordHolder {
		public View divider;
		public RoundRectImageView avatar;
		public TextView title;
		public TextView content;
	}
}
