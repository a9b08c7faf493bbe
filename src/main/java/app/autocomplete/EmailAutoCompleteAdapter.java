/*
 * Backs an auto-complete field with address suggestions. The filter runs on a worker thread,
 * builds suggestions from the typed text and the source list, and publishResults swaps them into
 * items, which getCount, getItem and getView read. Each suggestion is the text before the typed
 * '@' joined to a source entry, kept only if it still starts with what was typed, and capped at
 * maxResults.
 */
package app.autocomplete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import java.util.ArrayList;
import java.util.List;

public class EmailAutoCompleteAdapter extends BaseAdapter implements Filterable {

	/**
	 * Null until the first filter pass publishes, so getCount is 0 and nothing is drawn before
	 * then.
	 */
	private List<String> items;

	/**
	 * Held by reference, not copied; the empty-prefix branch copies it under lock.
	 */
	private ArrayList<String> sourceList;

	private final Object lock = new Object();

	/**
	 * A value of zero or less disables the cap in performFiltering.
	 */
	private int maxResults = 10;

	class ViewHolder2 {
		TextView textView;
	}

	private EmailFilter filter;

	private Context context;

	public EmailAutoCompleteAdapter(Context context, ArrayList<String> sourceList, int maxResults) {
		super();
		this.context = context;
		this.sourceList = sourceList;
		this.maxResults = maxResults;
	}

	public int getCount() {
		return  items == null ? 0 : items.size() ;
	}

	public Filter getFilter() {
		if (filter == null) {
			filter = new EmailFilter();
		}
		return filter;
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 viewHolder;
		// Recycled rows keep their ViewHolder2 in the view tag, so the layout is inflated only for
		// new rows.
		if (convertView == null) {
			viewHolder = new ViewHolder2();
			LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = factory.inflate(R.layout.simple_list_item_for_autocomplete, parent, false);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.simple_item_0);
			ImageView delImage =(ImageView) convertView.findViewById(R.id.simple_item_1);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder2) convertView.getTag();
		}
		viewHolder.textView.setText(items.get(position));

		return convertView;
	}


	public class EmailFilter extends Filter {
		public EmailFilter() {
		}
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			// Empty or null input lists every source entry, with no maxResults cap.
			if (prefix == null || prefix.length() == 0) {
				synchronized (lock) {
					ArrayList<String> list = new ArrayList<String>(sourceList);
					results.values = list;
					results.count = list.size();
				}
			} else {
				final String prefixString = prefix.toString().toLowerCase();
				final int count = sourceList.size();
				final ArrayList<String> newValues = new ArrayList<String>(count);
				for (int i = 0; i < count; i++) {
					final String value = sourceList.get(i).toLowerCase();
					// count the '@' characters in the typed text
					int atCount = 0;
					for (int j = 0; j < prefixString.length(); ) {  
						int index = prefixString.substring(j).indexOf('@');  
						if (index == -1)  
						{  
							break;  
						} else {  
							atCount++;  
							j = j + index + 1;  
						} 
					}
					// suggest the text before the last '@' joined with each source entry
					if (prefixString.contains("@") && atCount == 1
							&& (prefixString.substring(0, prefixString.lastIndexOf("@")) + value).startsWith(prefixString) && 
							prefixString.contains("@") && atCount == 1)  {
						newValues.add(prefixString.substring(0, prefixString.lastIndexOf("@")) + value);
					}
					// Stops once maxResults suggestions are collected; with maxResults 10 the loop
					// breaks after the tenth match.
					if (maxResults > 0 && newValues.size() > maxResults - 1) {
						break;
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		protected void publishResults(CharSequence prefix, FilterResults results) {
			items = (List<String>) results.values;
			// With no suggestions the adapter reports its data invalidated rather than changed.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
