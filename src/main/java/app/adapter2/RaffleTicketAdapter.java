/*
 * Lists raffle tickets with price and unit, state, goods title, ticket number and goods picture.
 * The picture URL's last path segment becomes a file name under the emoji directory in app files.
 * ImageCache tries that local file first, and if it gives no drawable, ImageDownloader fetches the
 * image from the URL's base into the same directory. Rows are recycled through
 * RaffleTicketViewHolder.
 */
package app.adapter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.contact.ImageCache;
import app.download.ImageDownloader;
import model.Ticket;
import app.util.ImageUtils;
import selrano.config.AppConstant;
import com.raltarel.civetphone.R;

import java.io.File;
import java.util.List;

public class RaffleTicketAdapter extends BaseAdapter {
	public List<Ticket> tickets;
	public Context context;
	public LayoutInflater inflater;

	public RaffleTicketAdapter(Context context,List<Ticket> tickets) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.tickets = tickets;
	}

	@Override
	public int getCount() {
		return tickets == null ? 0 : tickets.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list gives null instead of throwing.
		return tickets == null ? null : tickets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Ticket ticket = tickets.get(position);
		RaffleTicketViewHolder holder;
		if (convertView == null) {
			holder = new RaffleTicketViewHolder();
			convertView = inflater.inflate(R.layout.raffle_ticket_item, null);
			holder.raffleState = (TextView) convertView
					.findViewById(R.id.raffle_state);
			holder.goodsPrice = (TextView) convertView.findViewById(R.id.goods_price);
			holder.goodsTitle = (TextView) convertView
					.findViewById(R.id.goods_title);
			holder.goodsPic = (ImageView) convertView.findViewById(R.id.goods_pic);
			holder.ticketNo = (TextView) convertView.findViewById(R.id.ticket_no);
			convertView.setTag(holder);
		} else {
			holder = (RaffleTicketViewHolder) convertView.getTag();
		}
		// Price and unit are joined with no separator.
		holder.goodsPrice.setText(ticket.getPrice()+ticket.getPriceUnit());
		holder.raffleState.setText(ticket.getRaffleState());
		// The ticket is stored on the state view so a handler on that view can get it.
		holder.raffleState.setTag(ticket);
		holder.goodsTitle.setText(ticket.getGoodsTitle());
		holder.ticketNo.setText(ticket.getTicketNo());
		// A won ticket is found by comparing its state text with the localized won string. The
		// ticket's state must therefore hold that same localized text to turn red.
		if(ticket.getRaffleState().equals(context.getResources().getString(R.string.status_won_raffle))){
			holder.raffleState.setTextColor(context.getResources().getColor(R.color.sub_red));
		}else{
			holder.raffleState.setTextColor(context.getResources().getColor(R.color.gray));
		}
		if(ticket.getGoodsPic() != null){
   		 // For "x/y/a.png", lastIndex is 3, realpathfile is "a.png" and originalPic is "x/y/".
   		 // With no slash, lastIndex is -1, the whole string becomes the file name and originalPic
   		 // is empty.
   		 int lastIndex = ticket.getGoodsPic().lastIndexOf("/");
   		 final String realpathfile = ticket.getGoodsPic().substring(lastIndex+1);
   		 final String filePath = AppConstant.appFilesPath + File.separator
			+ ImageUtils.emojiDir + File.separator + realpathfile;
   		 final String originalPic = ticket.getGoodsPic().substring(0,lastIndex+1);
   		 
   		 ImageCache.loadSmallSquareDrawable(filePath, holder.goodsPic, 500,
				new ImageCache.ImageCallback() {
					@Override
					public void onDrawableLoaded(Drawable imageDrawable,
							ImageView imageView, String path) {
						if (imageDrawable != null) {
							imageView.setImageDrawable(imageDrawable);
						} else {
								// Used only when the cache gives no drawable. It downloads
								// realpathfile from originalPic into the emoji directory, the
								// folder filePath points into.
								ImageDownloader.getInstance().showImageInDir(
										imageView, originalPic,realpathfile,ImageUtils.emojiDir, 0, 0);
						}
					}
					@Override
					public void onBitmapLoaded(Bitmap bitmap, ImageView v) {
						v.setImageBitmap(bitmap);
					}
				});
		}else{
			// Clears any picture left from the ticket this recycled row showed before.
			holder.goodsPic.setImageDrawable(null);
		}

		return convertView;
	}

	public class RaffleTicketViewHolder {
		public TextView goodsPrice;
		public TextView goodsTitle;
		public TextView raffleState;
		public ImageView goodsPic;
		public TextView ticketNo;
	}

}
