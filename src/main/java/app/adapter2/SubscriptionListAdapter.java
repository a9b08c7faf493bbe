/*
 * Shows CountedLabel entries as tiles and highlights one of them on every getView. The selection
 * comes from the static SubscriptionPlatformActivity.bufferSubscribeThemeBean. When a selection
 * exists, rows whose count equals the selected count get a background chosen by
 * AppContext.themeIndex and white text. When there is none, the row whose count is -1 is
 * highlighted instead. Four-character labels that are neither all digits nor all letters are split
 * over two lines, and a label of "-1" keeps its space but is hidden.
 */
package app.adapter2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.model2.CountedLabel;
import com.raltarel.civetphone.app.ui.SubscriptionPlatformActivity;

import java.util.List;
import java.util.regex.Pattern;

public class SubscriptionListAdapter extends BaseAdapter {

	public Context context;
	public List<CountedLabel> subscriptions;
	public LayoutInflater inflater;
	/**
	 * Read from the activity's static field at the start of each getView, so it reflects the
	 * selection at bind time rather than anything passed to the adapter.
	 */
	public CountedLabel selectedTheme;

	public SubscriptionListAdapter(Context pcontext, List<CountedLabel> psubscriptions) {
		this.context = pcontext;
		this.subscriptions = psubscriptions;

		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference, where null gives a count of zero, and asks the list view to
	 * rebind.
	 */
	public void setSubscriptions(List<CountedLabel> psubscriptions) {
		this.subscriptions = psubscriptions;
		notifyDataSetChanged();
	}

	public int getCount() {
		return subscriptions == null ? 0 : subscriptions.size();
	}

	public Object getItem(int position) {
		return subscriptions.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns true for labels made only of digits or only of ASCII letters. For example, "1234"
	 * and "abcd" give true, while "ab12" gives false.
	 */
	public static boolean isDigitsOrLetters(String str) {
		Pattern p_int = Pattern.compile("[0-9]*");
		Pattern p_word = Pattern.compile("[a-zA-Z]+");
		return p_int.matcher(str).matches() || p_word.matcher(str).matches() ;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		final CountedLabel countedLabel = subscriptions.get(position);
		SubscriptionViewHolder viewHolder = null;
		selectedTheme = SubscriptionPlatformActivity.bufferSubscribeThemeBean;
		if (convertView == null) {
			viewHolder = new SubscriptionViewHolder();
			convertView = inflater.inflate(R.layout.subscription_list_item, null);
			viewHolder.labelView = (TextView) convertView.findViewById(R.id.left_test);
			viewHolder.bind(countedLabel.getLabel());
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (SubscriptionViewHolder) convertView.getTag();
		}

		if (selectedTheme != null){

			// Counts are compared as decimal strings, so a selected count of 3 highlights every
			// row whose count is also 3.
			if ((""+selectedTheme.getCount()).equals( ""+ countedLabel.getCount())) {

				// Both branches apply the same colours, so a selected count of -1 is styled like
				// any other selected count.
				if(("" + selectedTheme.getCount()).equals("-1")){
					// Only theme indexes 0, 1 and 2 set a background; for any other index the row
					// keeps its current background.
					if (AppContext.themeIndex == 0) {
						convertView.setBackgroundColor(Color.parseColor("#be85ff"));
					}else if (AppContext.themeIndex == 1) {
						convertView.setBackgroundColor(Color.parseColor("#ac9455"));
					}else if (AppContext.themeIndex == 2) {
						convertView.setBackgroundColor(context.getResources().getColor(R.color.main_color_one));
					}
					viewHolder.labelView.setTextColor(context.getResources().getColor(R.color.white));
				}else{
					if (AppContext.themeIndex == 0) {
						convertView.setBackgroundColor(Color.parseColor("#be85ff"));
					}else if (AppContext.themeIndex == 1) {
						convertView.setBackgroundColor(Color.parseColor("#ac9455"));
					}else if (AppContext.themeIndex == 2) {
						convertView.setBackgroundColor(context.getResources().getColor(R.color.main_color_one));
					}

					viewHolder.labelView.setTextColor(context.getResources().getColor(R.color.white));
				}

			} else {
				// Unhighlighted rows use selrano_main_color_one text when a selection exists, and
				// text_main_color when there is none.
				convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				viewHolder.labelView.setTextColor(context.getResources().getColor(R.color.selrano_main_color_one));
			}
		}else {
			// With no selection, the entry whose count is -1 is drawn highlighted.
			if ((""+  countedLabel.getCount()).equals( "-1")) {

				{
					if (AppContext.themeIndex == 0) {
						convertView.setBackgroundColor(Color.parseColor("#be85ff"));
					}else if (AppContext.themeIndex == 1) {
						convertView.setBackgroundColor(Color.parseColor("#ac9455"));
					}else if (AppContext.themeIndex == 2) {
						convertView.setBackgroundColor(context.getResources().getColor(R.color.main_color_one));
					}
				}

			viewHolder.labelView.setTextColor(context.getResources().getColor(R.color.white));
		}else {
				// The transparent background and text_main_color undo any highlight a recycled row
				// carried from another entry.
				convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				viewHolder.labelView.setTextColor(context.getResources().getColor(R.color.text_main_color));
		}
		}

		viewHolder.labelView.setText(countedLabel.getLabel());

		if (countedLabel.getLabel() != null && countedLabel.getLabel().length() == 4 ){
			if (!isDigitsOrLetters(countedLabel.getLabel()) ){
				// For example, a four-character label such as "ab-c" fails both patterns and is
				// shown as "ab" over "-c".
				viewHolder.labelView.setText(countedLabel.getLabel().substring(0,2) + "\n" + countedLabel.getLabel().substring(2,4));
		}
		}

		if (countedLabel.getLabel() != null && countedLabel.getLabel().equals("-1")){
			// INVISIBLE rather than GONE keeps the label's space in the row while hiding the text.
			viewHolder.labelView.setVisibility(View.INVISIBLE);
		}else {
			viewHolder.labelView.setVisibility(View.VISIBLE);
		}

		// The tag carries the bound CountedLabel, so code holding the view can get the entry back.
		viewHolder.labelView.setTag(countedLabel);
		return convertView;
	}

	public class SubscriptionViewHolder {
		public TextView labelView;

		public void bind(String label) {
		}
	}
}
