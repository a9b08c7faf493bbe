/*
 * Lists the phone numbers of one contact, all shown under chosenName, and lets the user pick at
 * most one. Each row normalizes its number by stripping spaces and hyphens. Tapping a row toggles
 * that number in chosenNums and redraws so the check icons follow. getChooseName and getChooseNum
 * hand back the name and the live selection list.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import java.util.ArrayList;
import java.util.List;

import trace.ClickTracer;

public class PhoneContactView extends LinearLayout {

	public View contentView;

	public Context context;

	public List<String> contacts =null;
	public String chosenName;

	public List<String> chosenNums;

	public PhoneContactAdapter adapter;

	public ListView listView;

	public PhoneContactView(Context context, List<String> contacts, String chosenName) {
		super(context);

		this.context=context;
		this.contacts=contacts;

		this.chosenName = chosenName;
		// Created before initViews because the adapter reads it to draw the check icons.
		this.chosenNums = new ArrayList<>();

		initViews();
	}

	public final void initViews() {
		contentView = LayoutInflater.from(context).inflate(R.layout.phone_contact_item, this, true);

		listView = (ListView) contentView.findViewById(R.id.phone_listview);

		adapter = new PhoneContactAdapter(context);
		listView.setAdapter(adapter);
	}

	public String getChooseName(){
		return this.chosenName;
	}

	public List<String> getChooseNum(){
		// Returns the list itself, not a copy, so later taps change what a caller holds.
		return this.chosenNums;
	}

	public class PhoneContactAdapter extends BaseAdapter {

		public LayoutInflater inflater;

		public PhoneContactAdapter(Context context) {
			// 获取LayoutInflater对象
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return contacts== null ? 0 : contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String contact = contacts.get(position);
			// Both patterns are literal under regex rules, so "12 3-4" becomes "1234". This
			// stripped form is what gets shown, stored and compared.
			contact = contact.replaceAll(" ", "");
			contact = contact.replaceAll("-", "");
			final String number = contact;
			if (convertView == null) {
				// Inflating with the parent and false applies the parent's layout params without
				// attaching the row.
				convertView = inflater.inflate(R.layout.contactchoose_item, parent,false);
				ViewHolder2 viewHolder=new ViewHolder2();
				viewHolder.layout=(RelativeLayout)convertView.findViewById(R.id.layout_onclik);
				viewHolder.nameText = (TextView)convertView.findViewById(R.id.contacttype);
				viewHolder.numText = (TextView) convertView.findViewById(R.id.contactnum);
				viewHolder.checkImage = (ImageView) convertView.findViewById(R.id.contact_choosed);
				convertView.setTag(viewHolder);
			}

			ViewHolder2 viewHolder = (ViewHolder2) convertView.getTag();
			viewHolder.nameText.setText(chosenName);
			viewHolder.numText.setText(number);
			viewHolder.nameText.setTag(number);
			viewHolder.layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					ClickTracer.begin(view);

					try {						
						// Tapping the chosen number clears the pick, and tapping another replaces
						// it, so the list never holds more than one number.
						if(chosenNums.contains(number)){
							chosenNums.remove(number);
						} else {
							chosenNums.clear();
							chosenNums.add(number);
						}
						
						PhoneContactAdapter.this.notifyDataSetChanged();
					
					} finally {
						ClickTracer.end();
					}
				}
			});


			// Entries that normalize to the same number are all checked together.
			if(chosenNums.contains(number)){
				viewHolder.checkImage.setBackgroundResource(R.drawable.receive_check);
			}else {
				viewHolder.checkImage.setBackgroundResource(R.drawable.icon_choose);
			}
			return convertView;

		}

		public class ViewHolder2 {
			public RelativeLayout layout;
			public TextView  nameText;
			public TextView numText;
			public ImageView checkImage;
		}
	}
}
