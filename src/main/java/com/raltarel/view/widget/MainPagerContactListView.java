/*
 * ExpandableListView for the contacts page; every constructor adds a header of shortcut entries
 * and a one-pixel gray footer line. Callers attach click listeners to the shortcut entries through
 * the set…Click methods, toggle the new-friend badge, and can remove the header again. A string
 * ArrayAdapter is converted before it is used.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.ContactItem;
import com.raltarel.view.widget.DensityUtil;

import java.util.ArrayList;

public class MainPagerContactListView extends ExpandableListView{

	private LinearLayout newFriendLayout;
	private LinearLayout groupChatLayout;
	private LinearLayout publicPlatformLayout;
	private LinearLayout tagLayout;
	private LinearLayout phoneMeetingLayout;
	private View topMeetingLayout;
	private View topSubscriptionLayout;
	private View topPublicPlatformLayout;
	private View topGroupChatLayout;
	private ImageView newFriendBadge;
	private View headerView;
	private View bound_line;
	private Context context;

	/**
	 * The list argument is ignored; this only delegates to the single-argument constructor.
	 */
	public MainPagerContactListView(Context context,ArrayList<ContactItem> ts){
		this(context);
	}
	
	public MainPagerContactListView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	public MainPagerContactListView(Context context){
		super(context);
		this.context = context;
		initViews();
	}
	
	public MainPagerContactListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	/**
	 * Called by each constructor after super, once the context field is set, because it inflates
	 * with that context and adds header and footer views to this list.
	 */
	private void initViews() {
		// With a null root the layout is inflated without parent layout params. It is kept in
		// headerView so that hideHeader can remove it.
		headerView = LayoutInflater.from(context).inflate(R.layout.mainpager_contact_header, null, true);
		this.addHeaderView(headerView); 
		View footerView = new View(context);
		// A 1 px tall, full-width footer in opaque light gray (224,224,224), drawn below the last
		// item.
		footerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		footerView.setBackgroundColor(Color.argb(255, 224, 224, 224));
		this.addFooterView(footerView);
		
		BitmapDrawable iconDrawable = (BitmapDrawable)getResources().getDrawable(com.raltarel.civetphone.R.drawable.icon_menu_search);
		Bitmap bitmap = iconDrawable.getBitmap();
		bitmap = Bitmap.createScaledBitmap(bitmap,DensityUtil.dipToPx(getResources(), 25),DensityUtil.dipToPx(getResources(), 25),true);
		iconDrawable = new BitmapDrawable(getResources(), bitmap);
		bound_line = findViewById(R.id.bound_line);
		// These lookups search the header, so a layout without one of these ids leaves that field
		// null, which the click setters check.
		newFriendLayout = (LinearLayout)headerView.findViewById(R.id.newfriend_layout);
		newFriendBadge = (ImageView)headerView.findViewById(R.id.friend_new);
		groupChatLayout = (LinearLayout)headerView.findViewById(R.id.groupchat_layout);
		publicPlatformLayout = (LinearLayout)headerView.findViewById(R.id.publicplatform_layout);
		tagLayout = (LinearLayout)headerView.findViewById(R.id.tag_layout);
		phoneMeetingLayout = (LinearLayout)headerView.findViewById(R.id.creatPhoneMetting);
		topMeetingLayout = headerView.findViewById(R.id.top_creatPhoneMetting);
		topSubscriptionLayout = headerView.findViewById(R.id.top_subscription_layout);
		topPublicPlatformLayout = headerView.findViewById(R.id.top_publicplatform_layout);
		topGroupChatLayout = headerView.findViewById(R.id.top_groupchat_layout);
		// A fully transparent selector, so pressed rows show no highlight. setItemsCanFocus lets
		// views inside rows receive focus.
		this.setSelector(new ColorDrawable(0));
		this.setItemsCanFocus(true);
	}

	/**
	 * Overloads rather than overrides ExpandableListView.setAdapter; the strings are wrapped by
	 * ContactListView.asExpandable first.
	 */
	public void setAdapter(ArrayAdapter<String> arg0) {
		super.setAdapter(ContactListView.asExpandable(arg0));
	}

	/**
	 * Any count above zero shows the badge. Zero or a negative count hides it with GONE, which
	 * also frees its layout space.
	 */
	public void setShowNews(int newCount){
        if(newCount>0) {
            newFriendBadge.setVisibility(View.VISIBLE);
        }else{
            newFriendBadge.setVisibility(View.GONE);
        }
	}
	
	public void setNewFriendClick(View.OnClickListener listener){
		if(newFriendLayout != null) newFriendLayout.setOnClickListener(listener);
	}

	public void setGroupClick(View.OnClickListener listener){
		if(groupChatLayout != null) groupChatLayout.setOnClickListener(listener);
	}
	
	public void setPublicPlatformClick(View.OnClickListener listener){
		if(publicPlatformLayout != null) publicPlatformLayout.setOnClickListener(listener);
	}
	public void setCreatPhoneMettingClick(View.OnClickListener listener){
		if(phoneMeetingLayout != null) phoneMeetingLayout.setOnClickListener(listener);
	}
	
	public void setTagClick(View.OnClickListener listener){
		if(tagLayout != null) tagLayout.setOnClickListener(listener);
	}

	/** Takes the shortcut header off the list. */
	public void hideHeader() {
		removeHeaderView(headerView);
	}
}
