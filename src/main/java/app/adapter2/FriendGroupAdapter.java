/*
 * Shows SelectableItem groups in one of two layouts chosen by mode. Mode 0 shows an arrow per row
 * for picking a group; any other value shows a check box and a summary line for choosing
 * visibility. Rows reuse views through GroupViewHolder tags. Some rows are styled by comparing
 * their title with string resources. In check box mode, toggling a box writes the new state back
 * to the item and redraws the list.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import java.util.ArrayList;

import app.model2.SelectableItem;

public class FriendGroupAdapter extends BaseAdapter {

	public ArrayList<SelectableItem> groups;
	public LayoutInflater inflater;
	public Context context;
	/**
	 * Field initializers run before the constructor body, so this is already set when the
	 * constructor uses it.
	 */
	public String inflaterServiceName = Context.LAYOUT_INFLATER_SERVICE;
	/**
	 * 0 selects group picking; any other value takes the check box branch in getView.
	 */
	public int mode;

	public FriendGroupAdapter(int i, Context context, String name, ArrayList<SelectableItem> arraylist) {
		this.context = context;
		this.groups = arraylist;

		this.inflater = (LayoutInflater) context
				.getSystemService(inflaterServiceName);

		this.mode = i;
	}

	@Override
	public int getCount() {
		return this.groups == null ? 0 : this.groups.size();
	}

	@Override
	public Object getItem(int position) {
		return this.groups == null ? null : this.groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class GroupViewHolder {

		public TextView sizeView;

		public ImageView arrowView;

		public CheckBox checkBox;

		public TextView nameView;

		public TextView nameListView;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		GroupViewHolder holder;
		// reuse views
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.friendcircle_group_item,
					null);

			holder = new GroupViewHolder();

			holder.sizeView = (TextView) rowView.findViewById(R.id.group_size);

			holder.arrowView = (ImageView) rowView.findViewById(R.id.group_arrow);

			holder.checkBox = (CheckBox) rowView.findViewById(R.id.item_checkbox);

			holder.nameView = (TextView) rowView.findViewById(R.id.group_name);

			holder.nameListView = (TextView) rowView.findViewById(R.id.group_name_list);

			rowView.setTag(holder);

		}
		else {

			holder = (GroupViewHolder) rowView.getTag();

		}

		if (mode == 0) {//选择组

			holder.arrowView.setVisibility(View.VISIBLE);

			holder.checkBox.setVisibility(View.GONE);

			holder.nameListView.setVisibility(View.GONE);

		}
		else {// mode为1则是选择可见范围
			holder.nameListView.setVisibility(View.VISIBLE);

			holder.arrowView.setVisibility(View.GONE);

			holder.checkBox.setVisibility(View.VISIBLE);

			// Rows whose title exactly equals visual_range or divide_group are headings and never
			// get a check box.
			if (this.groups.get(position).getTitle().equals(context.getResources().getString(R.string.visual_range)) || this.groups.get(position).getTitle().equals(context.getResources().getString(R.string.divide_group))) {
				holder.checkBox.setVisibility(View.GONE);
			}

			holder.nameListView.setText(groups.get(position).getSummary());


		}

		// Runs after the mode block, so a title containing friend_group_notes hides the arrow even
		// in mode 0; a new_friend_group title keeps its arrow but loses the size text.
		if (this.groups.get(position).getTitle().contains(context.getResources().getString(R.string.friend_group_notes))) {
			holder.arrowView.setVisibility(View.GONE);
			holder.sizeView.setVisibility(View.GONE);
		}
		else if (this.groups.get(position).getTitle().contains(context.getResources().getString(R.string.new_friend_group))) {
			holder.sizeView.setVisibility(View.GONE);
		}
		else {
			holder.sizeView.setVisibility(View.VISIBLE);
		}

		String name = this.groups.get(position).getTitle();
		holder.nameView.setText(name);

		// The item's url field carries the text shown as the size.
		String size = this.groups.get(position).getUrl();
		holder.sizeView.setText(size);

		// Notes rows get text size 14 and a separate color, and every other row gets size 15, so a
		// reused row never keeps the wrong style.
		if (this.groups.get(position).getTitle().contains(context.getResources().getString(R.string.friend_group_notes))) {
			holder.nameView.setTextColor(context.getResources().getColor(R.color.selrano_assisted_color_desc_text));
			holder.nameView.setTextSize(14);
		}
		else {
			holder.nameView.setTextColor(context.getResources().getColor(R.color.text_sub_color));
			holder.nameView.setTextSize(15);
		}

		if (mode == 1) {
			// 复用的行仍挂着上一项的监听器，先移除
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(this.groups.get(position).isChecked());
			// The listener captures this call's position and updates that item before redrawing,
			// so the check state lives in the data rather than in the recycled view.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					groups.get(position).setChecked(isChecked);
					notifyDataSetChanged();
				}
			});
			if (!this.groups.get(position).isChecked()) {
				holder.checkBox.setChecked(false);
			}
			else {
				holder.checkBox.setChecked(true);
			}
		}


		return rowView;
	}


}
