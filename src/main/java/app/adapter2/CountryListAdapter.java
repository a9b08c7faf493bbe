/*
 * Shows a list of country name strings, one TextView per row plus a check icon that is visible
 * only when the name equals one of four string resources (country_normal_name, taiwan, xianggang,
 * aomen) and invisible otherwise, with rows recycled through a holder kept in the view tag.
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

import java.util.List;

public class CountryListAdapter extends BaseAdapter {

	public LayoutInflater inflater;
	
	public Context context;
	
	/**
	 * Holds the same value as Context.LAYOUT_INFLATER_SERVICE, so the constructor gets the system
	 * LayoutInflater.
	 */
	public String inflaterServiceName="layout_inflater";
	
	/**
	 * May be null, in which case getCount reports no rows.
	 */
	public List<String> items;
	
	public CountryListAdapter(Context ctx,List<String> items) {
		this.items = items;
		this.context = ctx;
		inflater = (LayoutInflater) context.getSystemService(inflaterServiceName);
	}

	
	public class CountryItemHolder {
		public ImageView checkIcon;
		public TextView countryName;
	}
	
	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		} else {
			return items.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (items == null) {
			return null;
		} else {
			return items.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CountryItemHolder holder = null;
		if (convertView == null) {
			holder = new CountryItemHolder();
			// Inflated without a parent, so the root's layout parameters from the XML are not
			// applied; the 1-pixel side padding is set in code.
			convertView = inflater.inflate(
					R.layout.country_layout, null);
			convertView.setPadding(1, 0, 1, 0);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.ivConfirm);
			holder.countryName = (TextView) convertView.findViewById(R.id.tvColorSet);
			// The holder rides in the tag so recycled rows skip the findViewById lookups.
			convertView.setTag(holder); 
		} else {
			holder = (CountryItemHolder) convertView.getTag();
		}
		String countryName=items.get(position);
		
		// The four names are read from resources on each row, so they match in the current locale;
		// INVISIBLE rather than GONE keeps the icon's space and the names stay aligned.
		if(countryName.equals(context.getResources().getString(R.string.country_normal_name)) ||
		   countryName.equals(context.getResources().getString(R.string.taiwan))||
		   countryName.equals(context.getResources().getString(R.string.xianggang))||
		   countryName.equals(context.getResources().getString(R.string.aomen))){
			holder.checkIcon.setVisibility(View.VISIBLE);
		} else {
			holder.checkIcon.setVisibility(View.INVISIBLE);
		}
		holder.countryName.setText(countryName);
		return convertView;
	}

	
	
}
