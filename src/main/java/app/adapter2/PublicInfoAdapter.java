/*
 * Binds SortableEntry items to rows with an avatar, name, message preview and count badge, reusing
 * views through PublicInfoViewHolder tags. replaceItems refills the same list object in place.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.EmojiTextView;

import java.util.List;

import app.model2.SortableEntry;
import app.util.ImageLoader;
import app.util.ImageUtils;
import util.StringUtil;

/**
 * 公众号、订阅号、新闻列表 适配器
 */

public class PublicInfoAdapter extends BaseAdapter {

	public Context context;
	public List<SortableEntry> items = null;
	public LayoutInflater inflater;

	public PublicInfoAdapter(Context context, List<SortableEntry> items) {
		super();
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void replaceItems(List<SortableEntry> items) {
		// Requires items to be non-null, and no redraw is requested, so the view updates only
		// after notifyDataSetChanged.
		this.items.clear();
		this.items.addAll(items);
	}

	@Override
	public int getCount() {
		// There is no null check here, so items must be set before the list asks for a count.
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class PublicInfoViewHolder {

		public ImageView iconView;

		public TextView nameView;

		public EmojiTextView messageView;

		public TextView badgeView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = null;
		final SortableEntry entry = this.items.get(position);
		PublicInfoViewHolder holder;
		if (convertView == null) {
			itemView = inflater.inflate(R.layout.public_info_item, null);
			holder = new PublicInfoViewHolder();
			holder.iconView = (ImageView) itemView.findViewById(R.id.public_info_icon);
			holder.nameView = (TextView) itemView.findViewById(R.id.public_info_name);
			holder.messageView = (EmojiTextView) itemView.findViewById(R.id.public_info_message);
			holder.badgeView = (TextView) itemView.findViewById(R.id.chatlist_paopao);
			itemView.setTag(holder);
		}
		else {
			itemView = convertView;
			holder = (PublicInfoViewHolder) convertView.getTag();
		}
		// The default head image is set first, which replaces any avatar a reused row still holds.
		// loadAvatar is then given the entry's summary, with selrano_icon1 as its fallback.
		ImageLoader.loadOriginalSize(R.drawable.faceback_head, holder.iconView, context);
		holder.nameView.setText(entry.getName());
		String msg = StringUtil.describeContent(entry.getLabel(), context);
		holder.messageView.setShowType(1);
		holder.messageView.setTextString(msg);
		// The entry is tagged on the message view so handlers can find it.
		holder.messageView.setTag(entry);
		// A rank of 0 hides the badge; above 99 the full number gets a plus, so 150 shows "150+"
		// and 42 shows "42".
		if (entry.getRank() != 0) {
			holder.badgeView.setVisibility(View.VISIBLE);
			if (entry.getRank() > 99) {
				holder.badgeView.setText(entry.getRank() + "+");
			}
			else {
				holder.badgeView.setText(entry.getRank() + "");
			}
		}
		else {
			holder.badgeView.setVisibility(View.GONE);
		}
		StringUtil.getSubscribeName(entry.getPath());

		ImageUtils.loadAvatar(this.context, entry.getSummary(),holder.iconView,R.drawable.selrano_icon1);
		return itemView;
	}
}
