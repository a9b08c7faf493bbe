/*
 * Builds one announcement row. Only the single-argument constructor inflates the announcement item
 * layout into this LinearLayout and fills the title and image fields. With the XML constructors,
 * those two public fields stay null.
 */
package com.raltarel.view.widget.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;

@SuppressLint("NewApi")
public class AnnChildItem extends LinearLayout {

	public TextView titleView;
	public ImageView imageView;
	
	/**
	 * This must run after inflation, because findViewById only searches children already added to
	 * this layout.
	 */
	public final void initViews() {
		titleView = (TextView)this.findViewById(R.id.msg_item_title);
		imageView = (ImageView)this.findViewById(R.id.msg_item_iamge);
	}

	@SuppressLint("NewApi")
	public AnnChildItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AnnChildItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnnChildItem(Context context) {
		super(context);
		LayoutInflater mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.announcement_item, this);
		initViews();
	}

}
