/*
 * Expandable list whose header carries a search box with a scaled search icon. Callers attach a
 * TextWatcher to the box through setEditTextClick and read its text through getSearchValue. Each
 * constructor reaches initView, the list constructor by way of the one-argument one.
 */
package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.raltarel.civetphone.R;

import java.util.ArrayList;

public class PublicPlatformListView extends ExpandableListView {
	private Context context = null;

	private LinearLayout searchBar = null;
	private View headerView = null;
	private SearchEditText searchEditText = null;

	public PublicPlatformListView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public PublicPlatformListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * The list argument is ignored; this only delegates to the one-argument constructor.
	 */
	public PublicPlatformListView(Context context, ArrayList<?> tempIndexViewList) {
		this(context);
	}
	

	public PublicPlatformListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		// The header is added here in the constructor, so it is in place before any setAdapter
		// call.
		headerView = LayoutInflater.from(context).inflate(R.layout.public_platform_head, null, true);
		addHeaderView(headerView);
		searchEditText = (SearchEditText) headerView.findViewById(R.id.etdata);
		
		// The icon must be a bitmap drawable for this cast. It is rescaled to 75 by 75 pixels and
		// set as the box's left drawable.
		Bitmap bmp = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_menu_search)).getBitmap();
		Bitmap bmp2 = Bitmap.createScaledBitmap(bmp,75,75,true);
		Drawable draw = new BitmapDrawable(getResources(), bmp2);
		searchEditText.setCompoundDrawablesWithIntrinsicBounds(draw, null, null, null);
		searchBar = (LinearLayout) headerView.findViewById(R.id.public_search_bar);
		// A transparent selector (color 0) draws no highlight on pressed rows. setItemsCanFocus
		// lets the header's search box take focus.
		setSelector(new ColorDrawable(0));
		setItemsCanFocus(true);
	}

	public void setAdapter(ArrayAdapter<?> adapter) {
		super.setAdapter(com.raltarel.view.widget.ContactListView.asExpandable(adapter));
	}

	public void setEditTextClick(TextWatcher clickListener) {
		// Without a search box the watcher is not attached.
		if (searchEditText != null){
			searchEditText.addTextChangedListener(clickListener);
		}
	}

	public String getSearchValue() {
		// Returns an empty string, not null, when there is no search box.
		return searchEditText != null ? searchEditText.getText().toString() : "";
	}
}
