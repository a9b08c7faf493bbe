/*
 * Lists raffle winners by the user part of each jid, with a received or not-received label. A
 * winner whose state is "1" has received the prize and is shown in gray, and any other state shows
 * in blue as not received. Each photo loads through ImageUtils.loadContactAvatar. Tapping a photo
 * opens FriendInfoActivity for that winner. The context must be a BaseActivity, since the click
 * builds the full jid from its login domain.
 */
package app.adapter2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import model.ActivityWinner;
import app.store.VCardDao;
import trace.ClickTracer;
import app.util.ImageUtils;
import util.StringUtil;
import selrano.config.AppConstant;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.model.bean.VCardInfo;

import java.io.File;
import java.util.List;

public class RaffleWinnersAdapter extends BaseAdapter {
	public List<ActivityWinner> winners;
	public Context context;
	public LayoutInflater inflater;
	/**
	 * Overwritten on every getView call, so it holds the card of the row bound last.
	 */
	public VCardInfo lastInfo;
	public RaffleWinnersAdapter(Context context,List<ActivityWinner> winners) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.winners = winners;
	}

	@Override
	public int getCount() {
		// winners must be non-null, unlike the null-checked lists in the sibling adapters.
		return winners.size();
	}

	@Override
	public Object getItem(int position) {
		return winners.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ActivityWinner winner = winners.get(position);
		WinnerViewHolder holder;
		if (convertView == null) {
			holder = new WinnerViewHolder();
			convertView = inflater.inflate(R.layout.raffle_winners_item, null);
			holder.photo = (ImageView) convertView.findViewById(R.id.chatuserphoto);
			holder.nameView = (TextView) convertView.findViewById(R.id.chatusername);
			holder.stateView = (TextView) convertView.findViewById(R.id.winners_recieve_state);
			convertView.setTag(holder);
		} else {
			holder = (WinnerViewHolder) convertView.getTag();
		}
		
		// Only the exact string "1" counts as received. A null state throws here.
		if(winner.getState().equals("1")){
			holder.stateView.setText(context.getResources().getString(R.string.have_recived));
			holder.stateView.setTextColor(context.getResources().getColor(R.color.gray));
		}else{
			holder.stateView.setText(context.getResources().getString(R.string.not_recived));
			holder.stateView.setTextColor(context.getResources().getColor(R.color.blue_privatefragment));
		}
		// Only the user part is shown, not the full jid.
		holder.nameView.setText(StringUtil.getUserPart(winner.getJid()));
		String imageFile = AppConstant.appFilesPath + File.separator + ImageUtils.accountImgDir + File.separator
		+ StringUtil.getUserPart(winner.getJid()) + ImageUtils.smallDirSuffix+File.separator;
		lastInfo  = VCardDao.getInstance(context).getVCardInfo(winner.getJid());
		if(lastInfo != null && lastInfo.getSex().equals(context.getResources().getString(R.string.sex_woman))){
			ImageUtils.loadContactAvatar(context, winner.getJid(), holder.photo, R.drawable.pin_person_nophoto_74);
		}else{
			ImageUtils.loadContactAvatar(context, winner.getJid(), holder.photo, R.drawable.pin_person_nophoto_74);
		}
		// A new listener is set on each bind and captures this row's winner, so a recycled row
		// opens the right person.
		holder.photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// trackStart and trackEnd bracket the click, and the finally block runs trackEnd
				// even when starting the activity throws.
				ClickTracer.trackStart(v);
 try {
				Intent intent = new Intent();
				intent.putExtra("type", 4);
				// Builds the full jid by adding "@" and the login domain. The cast throws unless
				// the adapter's context is a BaseActivity.
				intent.putExtra("friendJID", winner.getJid()+"@"+((BaseActivity) getContext()).getLoginConfig().getDomain());
				intent.setClass(getContext(), FriendInfoActivity.class);
				getContext().startActivity(intent);

			 } finally {
				 ClickTracer.trackEnd();
			}
			}
		});

		return convertView;
	}
	
	private Context getContext(){
		return this.context;
	}

	public class WinnerViewHolder {
		public ImageView photo;
		public TextView nameView;
		public TextView stateView;
	}

}
