/*
 * Lists contacts by jid on a share screen, each with an avatar and a name. Tapping a row acts
 * according to the action string. "group" opens FriendInfoActivity for the contact, and "reply"
 * returns the jid to the calling activity and finishes it. A checkMode of 1 hides each row's
 * checkbox area. getView inflates a new row on every call and never reads the holder back from a
 * recycled view.
 */
package app.adapter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.store.ContacterManager;
import app.store.VCardDao;
import trace.ClickTracer;
import app.util.ImageUtils;
import util.StringUtil;
import selrano.config.AppConstant;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.EmojiTextView;

import java.io.File;
import java.util.List;

public class ShareContactAdapter2 extends BaseAdapter {
	
	/**
	 * May be null. getCount then gives 0 and getItem gives null.
	 */
	public List<String> jids;

	public LayoutInflater inflater;
	public ContacterManager nameResolver;
	
	public VCardDao vcardManager;
	public Context context;
	public String action;
	public int checkMode;
	/**
	 * Overwritten on each getView call with the card of the row bound last.
	 */
	public VCardInfo lastInfo;

	public ShareContactAdapter2(Context context, String action, List<String> jids, int checkMode) {
		this.context = context;
		this.jids = jids;
		this.action = action;
		this.checkMode = checkMode;
		
		inflater = LayoutInflater.from(context);

		nameResolver = ContacterManager.getInstance(context);
		vcardManager = VCardDao.getInstance(context);
	}

	@Override
	public int getCount() {
		if (jids == null) {
			return 0;
		} else {
			return jids.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (jids == null) {
			return null;
		} else {
			return jids.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String jid = jids.get(position);
		ShareViewHolder holder = new ShareViewHolder();
		// convertView is replaced on each call, so the ShareViewHolder tag set below is never used
		// to recycle a row.
		convertView = inflater.inflate(R.layout.share_item, null);
		holder.layout = (LinearLayout) convertView.findViewById(R.id.share_layout);
		holder.avatar = (ImageView) convertView.findViewById(R.id.usericon);
		holder.nameView = (EmojiTextView) convertView.findViewById(R.id.user_name);
		holder.checkboxLayout = (LinearLayout) convertView.findViewById(R.id.checkbox_layout);
		// Any checkMode other than 1 leaves the checkbox layout as inflated.
		if(checkMode==1){
			holder.checkboxLayout.setVisibility(View.GONE);
		}
		// Lets the name view follow the app's font size setting, using size type 3.
		holder.nameView.setAllowChangeFontSize(true);
		holder.nameView.setFontSizeType(3);

		convertView.setTag(holder);
		
		String imageFile = AppConstant.appFilesPath + File.separator + ImageUtils.accountImgDir + File.separator
		+ StringUtil.getUserPart(jid) + ImageUtils.smallDirSuffix+File.separator;
		// The card is looked up with the jid exactly as stored in the list.
		lastInfo  = vcardManager.getVCardInfo(jid);
		if(lastInfo != null && lastInfo.getSex().equals(context.getResources().getString(R.string.sex_woman))){
			ImageUtils.loadContactAvatar(context, jid, holder.avatar, R.drawable.pin_person_nophoto_74);
		}else{
			ImageUtils.loadContactAvatar(context, jid, holder.avatar, R.drawable.pin_person_nophoto_74);
		}
		// The position is stored under the usericon id key, so it does not clash with the view's
		// plain tag.
		holder.avatar.setTag(R.id.usericon, position);
		String name = nameResolver.getDisplayName(jid);
		// A null or empty display name falls back to the raw jid.
		if (name != null && name.length() > 0) {
			holder.nameView.setTextString(name);
		} else {
			holder.nameView.setTextString(jid);
		}
		holder.nameView.setTag(position);
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClickTracer.trackStart(v);
 try {
				// Any action other than "group" or "reply" makes a tap do nothing.
				if (getMode().equals("group")){
					Intent intent = new Intent();
					// NEW_TASK lets the activity start even when the adapter holds a non-Activity
					// context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(getContext(), FriendInfoActivity.class);
					intent.putExtra("type", 1);
					// The stored jid gets the default domain before it is handed to the friend
					// screen.
					intent.putExtra("friendJID", StringUtil.addDefaultDomain(jid));
					getContext().startActivity(intent);
				}else if(getMode().equals("reply")){
					Intent intent = new Intent();
					// Reply mode needs an Activity context, or the casts below throw. The caller
					// reads result code 109 and the "selranoReply" extra.
					intent.putExtra("selranoReply", jid);
					((Activity) getContext()).setResult(109, intent);
					((Activity) getContext()).finish();
				}

			 } finally {
				 ClickTracer.trackEnd();
			}
			}
		});
		// The same position is set on the layout, the name view and the avatar key above, so any
		// of them can give the row index.
		holder.layout.setTag(position);
		return convertView;
	}
	
	private String getMode(){
		return this.action;
	}
	
	private Context getContext(){
		return this.context;
	}

	public class ShareViewHolder {
		public LinearLayout layout;
		public ImageView avatar;
		public EmojiTextView nameView;
		public LinearLayout checkboxLayout;
	}
}
