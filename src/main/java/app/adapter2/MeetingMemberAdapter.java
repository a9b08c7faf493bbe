/*
 * Shows meeting participants, using each LabeledValue's size field to choose the kind of row. Size
 * 2 is a phone contact showing its value, size 1 is a dial-in entry showing its label, and any
 * other size treats the label as a user part. For that last kind the label is turned into a full
 * jid, and the name and avatar come from ContacterManager and VCardDao. Rows are recycled through
 * MemberViewHolder.
 */
package app.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import logging.Logger;
import app.model2.LabeledValue;
import app.store.ContacterManager;
import app.store.VCardDao;
import app.util.ImageUtils;
import util.StringUtil;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.RoundRectImageView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MeetingMemberAdapter extends BaseAdapter {
	
	public ArrayList<LabeledValue> contacts;
	public LayoutInflater inflater;
	public int layoutRes;
	public Context context;
	
	public MeetingMemberAdapter(Context context, int layoutRes, ArrayList<LabeledValue> contacts) {
		super();
		this.context = context;
		this.layoutRes = layoutRes;
		this.contacts = contacts;
		inflater = LayoutInflater.from(context);
		
	}

	@Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the LabeledValue itself, the same object getView binds.
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LabeledValue contact = contacts.get(position);
		MemberViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the layout's root parameters are not applied.
			convertView = inflater.inflate(layoutRes, null);
			holder = new MemberViewHolder();
			
			holder.avatar = (RoundRectImageView) convertView.findViewById(R.id.contacter_Image);
			holder.avatar.setType(1);
			// A border radius of 10, with the same image type 1 used by the other member tiles.
			holder.avatar.setBorderRadius(5+5);
			holder.nameView = (TextView) convertView.findViewById(R.id.contacter_Text);
			convertView.setTag(holder);
		} else {
			holder = (MemberViewHolder) convertView.getTag();
		}
		
		// The size field works here as a row-kind code, not as a count.
		if (contact.getSize()  == 2) {
			ImageUtils.loadAvatar(context, "", holder.avatar, R.drawable.phone_contact_icon);
			holder.nameView.setText(contact.getValue());
		} else if (contact.getSize()  == 1) {
			ImageUtils.loadAvatar(context, "", holder.avatar, R.drawable.icon_concall_enter);
			holder.nameView.setText(contact.getLabel());
		} else {
			// The label holds a user part. The default domain turns it into the jid used for the
			// card and name lookups.
			final String userName = StringUtil.addDefaultDomain(contact.getLabel());
			final VCardInfo vcard = VCardDao.getInstance(context).getVCardInfo(userName);
			final String name = ContacterManager.getInstance(context).getDisplayName(userName);
			holder.nameView.setText(name);
			// Passes the card's head type when a card exists, else an empty head type, with the 74
			// no-photo image as the fallback.
			if(vcard!=null) {
				ImageUtils.loadAvatarOrDefault(context, userName, vcard.getHeadType(), holder.avatar, R.drawable.pin_person_nophoto_74);
			} else {
				Logger.logWithTag(Log.DEBUG, "MEETING", "vcard=null");
				ImageUtils.loadAvatarOrDefault(context, userName, "", holder.avatar, R.drawable.pin_person_nophoto_74);
			}
		}

		return convertView;
	}

	
	public class MemberViewHolder {
		public RoundRectImageView avatar;
		public TextView nameView;
	}
}
