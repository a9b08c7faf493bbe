/*
 * Shows a link preview as an image with a title below it. All three constructors inflate the
 * layout through initViews. bindLink then picks the title and image by message type: ads and case
 * studies use their own title, or the link URL when the title is null or empty, plus an ad image.
 * Videos get a fixed label and a cached or asynchronously loaded thumbnail, and unknown messages
 * get a fixed label.
 */
package com.raltarel.view.widget.FriendView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.EmojiTextView;

import app.message.MediaMsg;
import app.message.BaseMsg;
import app.message.UnknownMessage;
import app.message.AdvertisementMsg;

import app.util.ImageUtils;

import app.contact.ImageCache;

import logging.Logger;

@SuppressLint("Instantiatable")
public class FriendLinkItem extends LinearLayout {

	public ImageView imageView;

	public EmojiTextView titleView;

	public Context context;

	public FriendLinkItem(Context context) {
		this(context, null);
	}

	public FriendLinkItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	@SuppressLint("NewApi")
	public FriendLinkItem(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViews();
	}

	public final void initViews() {
		LayoutInflater.from(context).inflate(R.layout.friend_link_item, this);
		imageView = (ImageView) findViewById(R.id.link_img);
		titleView = (EmojiTextView) findViewById(R.id.link_title);
	}

	public void bindLink(BaseMsg baseMsg) {

		// A null argument is replaced with an UnknownMessage, so the switch always has an object
		// to read a type from.
		if (baseMsg == null) {
			baseMsg = new UnknownMessage();
		}

		String title = "";
		// For any type not listed below, the title stays empty and the image is left unchanged.
		switch (baseMsg.getMsgType()) {
		case advertisement:
		case casestudy:
			Logger.log(Log.DEBUG, "dev=====================casestudy==");
			// The cast assumes that both advertisement and casestudy messages are AdvertisementMsg
			// instances.
			AdvertisementMsg advMsg = (AdvertisementMsg)baseMsg;
			title = advMsg.getTitle();
			if (title==null||title.isEmpty())
				title=advMsg.getLinkUrl();
			ImageUtils.loadAdvertisementImage(context, imageView, advMsg);
			break;

		case video:
			title = context.getResources().getString(R.string.video);
			MediaMsg videoMsg = (MediaMsg) baseMsg;
			// loadBitmap may return a bitmap at once, or deliver one later through the callback.
			// Both paths set the image only when it is non-null, so a missing thumbnail leaves the
			// earlier image in place.
			Bitmap bitmap = ImageCache.loadBitmap(
					videoMsg.getThumbnailUrl(), videoMsg.getThumbnailPath(),imageView,
					new ImageCache.ImageCallback() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap, ImageView imageView) {
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}

						@Override
						public void onDrawableLoaded(Drawable drawable,
								ImageView imageView, String ss) {
						}
					}
			);			
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}			
			break;

		case unknown:
			title = context.getResources().getString(R.string.unknown_link);
			break;
		}
		// Font styling is applied after the switch, so it covers every message type, including the
		// empty-title case.
		titleView.setAllowChangeFontSize(true);
		titleView.setFontSizeType(2);
		titleView.setTextString(title);
	}
}
