/*
 * Offers three ways to recover a password, by phone, email or id, plus a confirm button, and
 * enables only the ways the given mode allows. initViews inflates the layout and attaches the
 * caller's listeners. It tags the phone and email options with mode, then greys out and disables
 * the options that mode rules out.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import app.dialog.DialogHelper;

public class FindPasswordView extends LinearLayout {

	public View contentView;

	public Context context;

	public Button confirmButton;
	
	public View.OnClickListener confirmListener;
	public View.OnClickListener phoneListener;
	public View.OnClickListener emailListener;
	public View.OnClickListener idListener;
	public int mode;

	public FindPasswordView(Context context, int mode, View.OnClickListener confirmListener, View.OnClickListener phoneListener,
			View.OnClickListener emailListener, View.OnClickListener idListener, DialogHelper dialogHelper) {
		super(context);

		this.context=context;
		this.confirmListener = confirmListener;
		this.phoneListener=phoneListener;
		this.emailListener=emailListener;
		this.idListener=idListener;

		// Must be set before initViews, which reads it for the tags and the switch.
		this.mode=mode;
		initViews();
	}

	public final void initViews() {
		contentView = LayoutInflater.from(context).inflate(R.layout.findpassword_view, this, true);

		confirmButton = (Button) this.findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(confirmListener);

		TextView phoneButton = (TextView) this.findViewById(R.id.phone_find_btn);
		// The mode travels as an Integer tag so phoneListener can read it from the clicked view.
		phoneButton.setTag(mode);
		phoneButton.setOnClickListener(phoneListener);

		TextView emailButton = (TextView) this.findViewById(R.id.email_find_btn);
		emailButton.setTag(mode);
		emailButton.setOnClickListener(emailListener);

		TextView idButton = (TextView) this.findViewById(R.id.id_find_btn);
		idButton.setOnClickListener(idListener);

		// Runs after the listeners are attached because setOnClickListener makes a view clickable
		// again, which would undo setClickable(false). Mode 0 enables only id, 1 only phone, 2
		// only email, and 3 both phone and email. Other values leave the layout's defaults. Dark
		// text marks an enabled option and grey a disabled one.
		switch (mode) {
			case 0:
				phoneButton.setClickable(false);
				phoneButton.setTextColor(Color.parseColor("#9DA2BB"));
				emailButton.setClickable(false);
				emailButton.setTextColor(Color.parseColor("#9DA2BB"));
				idButton.setClickable(true);
				idButton.setTextColor(Color.parseColor("#0B1655"));
				break;
			case 1:
				phoneButton.setClickable(true);
				phoneButton.setTextColor(Color.parseColor("#0B1655"));
				emailButton.setClickable(false);
				emailButton.setTextColor(Color.parseColor("#9DA2BB"));
				idButton.setClickable(false);
				idButton.setTextColor(Color.parseColor("#9DA2BB"));
				break;
			case 2:
				phoneButton.setClickable(false);
				phoneButton.setTextColor(Color.parseColor("#9DA2BB"));
				emailButton.setClickable(true);
				emailButton.setTextColor(Color.parseColor("#0B1655"));
				idButton.setClickable(false);
				idButton.setTextColor(Color.parseColor("#9DA2BB"));
				break;
			case 3:
				phoneButton.setClickable(true);
				phoneButton.setTextColor(Color.parseColor("#0B1655"));
				emailButton.setClickable(true);
				emailButton.setTextColor(Color.parseColor("#0B1655"));
				idButton.setClickable(false);
				idButton.setTextColor(Color.parseColor("#9DA2BB"));
				break;
		}

	}
	
}
