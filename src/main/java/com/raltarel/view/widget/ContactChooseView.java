/*
 * Shows a list of Contacts for the user to pick one, marks the current pick with a check icon, and
 * disables rows the login configuration does not allow. The constructor stores the contacts and
 * listeners before initViews runs. initViews wires the extra button and sets up the inner adapter,
 * which reads the outer contacts and currentContact fields. Callers set the pick with
 * setCurrentContact and must call refresh so the adapter redraws the icons. getChooseName and
 * getChooseNum read the same field.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import java.io.File;
import java.util.List;

import selrano.config.AppConstant;
import logging.Logger;
import app.model2.Contacts;
import app.util.SelranoUtil;
import util.StringUtil;

public class ContactChooseView extends LinearLayout {
	public View contentView;

	public Context context;

	public List<Contacts> contacts = null;

	public View.OnClickListener elseListener;

	public View.OnClickListener itemClickListener;

	public ListView listView;

	public TextView headText;

	public Contacts currentContact;

	public ContactAdapter adapter;
	public Button elseButton;

	public ContactChooseView(Context context, List<Contacts> contacts,
			View.OnClickListener clickListener, View.OnClickListener closeListener) {
		super(context);
		// Assigned before initViews because that method hands elseListener to the button, and the
		// adapter it creates reads contacts.
		this.context = context;
		this.contacts=contacts;
		this.itemClickListener=clickListener;
		this.elseListener = closeListener;
		initViews();
	}

	public final void initViews() {
		contentView = LayoutInflater.from(context).inflate(
				R.layout.choose_contact_item, this, true);
		listView = (ListView) contentView.findViewById(R.id.music_listview_ch);
		headText = (TextView) contentView.findViewById(R.id.head_text);

		adapter = new ContactAdapter(context);
		listView.setAdapter(adapter);

		elseButton = (Button) contentView.findViewById(R.id.elseButton);

		elseButton.setOnClickListener(elseListener);

		LinearLayout buttom_button = (LinearLayout) contentView.findViewById(R.id.buttom_button);
		Button sure_btn = (Button) contentView.findViewById(R.id.sure_btn);
		Button cancel_btn = (Button) contentView.findViewById(R.id.cancel_btn);


	}

	public void refresh() {
		// Redraws every visible row so the icons follow a changed currentContact or contacts list.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取当前联系人
	 */
	public Contacts getCurrentContact() {
		return currentContact;
	}
	/** The chosen contact's name, or null before a choice. */
	public String getChooseName() {
		return currentContact != null ? currentContact.getContactName() : null;
	}

	/** The chosen contact's number as a one-entry list; empty before a choice. */
	public List<String> getChooseNum() {
		// A fresh list is built on each call, so callers may change it without affecting this
		// view.
		List<String> nums = new java.util.ArrayList<String>();
		if (currentContact != null && currentContact.getContactNum() != null) {
			nums.add(currentContact.getContactNum());
		}
		return nums;
	}

	/**
	 * 设置当前联系人
	 */
	public void setCurrentContact(Contacts contact) {
		this.currentContact = contact;
	}
	/**
	 * 设置头部显示的名字
	 */
	public void setHead_Show(String body) {
		// Every occurrence of the app files path is replaced by the localized storage label, and a
		// separator is appended. For example, appFilesPath + "/music" becomes the label followed
		// by "/music/".
		body = body.replace(AppConstant.appFilesPath, this.context.getResources().getString(R.string.sdcard))+ File.separator;
		this.headText.setText(body);
		this.headText.setVisibility(View.VISIBLE);
	}
	public class ContactAdapter extends BaseAdapter {

		public LayoutInflater inflater;

		public ContactAdapter(Context context) {
			// 获取LayoutInflater对象
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list yields zero rows, so getView is never asked for one.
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
			// Stays true unless the login rules below remove the row's click listener, in which
			// case it selects the disabled icon.
			boolean isUniCom_clickable = true;
			Contacts contact = contacts.get(position);
			Logger.log(Log.DEBUG, "kai   getView   "+contact.getContactNum());
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contactchoose_item, null);
				ViewHolder2 viewHolder=new ViewHolder2();
				viewHolder.layout=(RelativeLayout)convertView.findViewById(R.id.layout_onclik);
				viewHolder.typeText=(TextView)convertView.findViewById(R.id.contacttype);
				viewHolder.numText = (TextView) convertView.findViewById(R.id.contactnum);
				viewHolder.checkImage = (ImageView) convertView.findViewById(R.id.contact_choosed);
				convertView.setTag(viewHolder);
			}

			ViewHolder2 viewHolder = (ViewHolder2) convertView.getTag();
			viewHolder.typeText.setText(contact.getContactName());
			viewHolder.numText.setText(contact.getContactNum());
			// The name view carries the row's Contacts object as its tag.
			viewHolder.typeText.setTag(contact);

			int loginType = SelranoUtil.getLoginConfig(context).getLoginType();

			// Login type -1, and any type other than 1 or 2, leaves every row clickable.
			if (loginType == -1) {
				viewHolder.layout.setOnClickListener(itemClickListener);
			}
			else {
				if (loginType == 1 || loginType == 2) {
					String contactNum = contact.getContactNum();
					// Under login types 1 and 2, contacts of type 0 or 2 are never selectable.
					if (contact.getType() == 0 || contact.getType() == 2)
					{
						viewHolder.layout.setOnClickListener(null);
						isUniCom_clickable = false;
					}
					else
					{
						// Other contacts stay selectable only when the number starts with 5, 42 or
						// 43, or is exactly five digits. "12345" passes and "61234567" does not.
						if (contactNum.startsWith("5") || contactNum.startsWith("42") || contactNum.startsWith("43") ||
								(contactNum.length() == 5 && StringUtil.isDigits(contactNum))) {

							viewHolder.layout.setOnClickListener(itemClickListener);
						}
						else {
							viewHolder.layout.setOnClickListener(null);
							isUniCom_clickable = false;
						}
					}
				}
				else {
					viewHolder.layout.setOnClickListener(itemClickListener);
				}
			}

			if(currentContact!=null){
				// A row counts as the pick only when both its name and number equal
				// currentContact's. A disabled row shows the disabled icon even then.
				if(contact.getContactName().equals(currentContact.getContactName())&&contact.getContactNum().equals(currentContact.getContactNum())){
					if (isUniCom_clickable)
					{
						viewHolder.checkImage.setBackgroundResource(R.drawable.icon_choose_pressed);
					}
					else {
						viewHolder.checkImage.setBackgroundResource(R.drawable.icon_not_choose);
					}
				}else {
					if (isUniCom_clickable)
					{
						viewHolder.checkImage.setBackgroundResource(R.drawable.icon_choose);
					}
					else {
						viewHolder.checkImage.setBackgroundResource(R.drawable.icon_not_choose);
					}
				}
			}else {
				if (isUniCom_clickable)
				{
					viewHolder.checkImage.setBackgroundResource(R.drawable.icon_choose);
				}
				else {
					viewHolder.checkImage.setBackgroundResource(R.drawable.icon_not_choose);
				}
			}
			return convertView;

		}
		/**
		 * Caches a row's views in its tag so recycled rows skip the findViewById lookups.
		 */
		public class ViewHolder2{
			public RelativeLayout layout;
			public TextView typeText;
			public TextView numText;
			public ImageView checkImage;
		}

	}
}
