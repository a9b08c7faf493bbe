/*
 * Lists AlertItem entries with the summary as the address text, the hint as the name, and a check
 * image on selected items. The check reflects isSelected at the moment the row is bound. A change
 * to an item's selection appears only once its row is rebound, for example after
 * notifyDataSetChanged.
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
import app.item.AlertItem;

import java.util.ArrayList;
import java.util.List;

public class MapItemAdapter extends BaseAdapter {

	/**
	 * The initial empty list is replaced by the constructor argument, which may be null; getCount
	 * then reports zero.
	 */
	public List<AlertItem> items = new ArrayList<AlertItem>();
	public LayoutInflater inflater;

	public MapItemAdapter(Context context,List<AlertItem> list) {
		inflater = LayoutInflater.from(context);
		items = list;
	}

	@Override
	public int getCount() {
		return items ==null?0:items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlertItem item = items.get(position);
		MapViewHolder holder = null;
		if(convertView == null){
			holder = new MapViewHolder();
			convertView = inflater.inflate(R.layout.map_item, null);
			holder.addressView = (TextView) convertView.findViewById(R.id.map_address);
			holder.nameView = (TextView) convertView.findViewById(R.id.map_name);
		    holder.checkIcon = (ImageView) convertView.findViewById(R.id.map_check);
			convertView.setTag(holder);
		}else{
			holder = (MapViewHolder) convertView.getTag();
		}

		holder.addressView.setText(item.getSummary());
		holder.nameView.setText(item.getHint());

		if(item.isSelected()){
			holder.checkIcon.setImageResource(R.drawable.receive_check);
		}else{
			// Clearing the drawable is needed because a recycled row may still carry the check
			// from a previously selected item.
			holder.checkIcon.setImageDrawable(null);
		}
		return convertView;
	}
	
	public class MapViewHolder {
		public TextView nameView;
		public TextView addressView;
		public ImageView checkIcon;
	}

}
