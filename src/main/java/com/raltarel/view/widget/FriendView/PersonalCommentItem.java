/*
 * Reuses the friend comment layout and looks up its content and username views, but attaches no
 * listeners and binds no data. Only the (Context, UserProfile) constructor inflates the layout and
 * calls initViews; the attribute constructors leave both fields null.
 */
package com.raltarel.view.widget.FriendView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.EmojiTextView;

import app.model2.UserProfile;

import app.dialog.DialogHelper;

public class PersonalCommentItem extends LinearLayout {

	public EmojiTextView usernameView;
	
	public RelativeLayout contentLayout;
	
	public PersonalCommentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi")
	public PersonalCommentItem(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PersonalCommentItem(Context context, UserProfile comment) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.friend_comment_item,
				this);
		DialogHelper popupHelper = new DialogHelper(context);
		initViews();
	}
	
	
	/**
	 * This must run after inflation; otherwise findViewById finds no children and both fields stay
	 * null.
	 */
	public final void initViews(){
		contentLayout = (RelativeLayout) findViewById(R.id.comment_content_layout);
		usernameView = (EmojiTextView) findViewById(R.id.comment_username_content);
		
		ImageView iv = (ImageView) findViewById(R.id.usericon);

	}
}
