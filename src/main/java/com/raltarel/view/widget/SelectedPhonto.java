/*
 * Shows one selected entry as a rounded avatar, inflating selected_item into itself and attaching
 * the caller's listeners. The String constructors store the contact, listeners and optional type,
 * then call bind. bind chooses a fixed icon for types 1 to 3. For any other type it derives the
 * avatar from the contact string: local icons when it has no "@", otherwise a VCard lookup. The
 * XML constructors neither inflate nor bind.
 */
package com.raltarel.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.VCardInfo;

import app.store.VCardDao;
import app.util.ImageUtils;

@SuppressLint("NewApi")
public class SelectedPhonto extends LinearLayout {
	public RoundRectImageView headImage;
	public String contact;
	public OnTouchListener touchListener;
	public OnClickListener clickListener;
	public View itemView;
	public Context context;
	/*type ：标识代表静态的 还是动态的  
	*1 :表示是大会列表--动态2：手机通讯录--3：群组--0 默认情况，即联系人
	*/
	public int type = 0;
	public OnLongClickListener longClickListener;

	/**
	 * Needs itemView and the head image from the inflated layout, and for the default type a
	 * non-null contact. type must be assigned before this runs, which is why the six-argument
	 * constructor sets it before calling bind.
	 */
	public final void bind() {
		headImage = (RoundRectImageView) findViewById(R.id.choose_select_head);
		headImage.setType(1);
		headImage.setBorderRadius(10);
		if(type ==1)
		{
			ImageUtils.loadAvatar(context, "",
					headImage, R.drawable.icon_concall_enter);
		}else if(type ==2)
		{
			ImageUtils.loadAvatar(context, "",
					headImage, R.drawable.phone_contact_icon);
		}else if(type ==3)
		{
			ImageUtils.loadAvatar(context, "",
					headImage, R.drawable.group_contact_icon);
		}else {
			// Strings without "@" get a local icon: phone_contact_icon when they contain
			// "fromPhone", icon_concall_enter otherwise.
			if (!contact.contains("@")) {
				if (contact.contains("fromPhone")) {
					headImage.setImageResource(R.drawable.phone_contact_icon);
				}else {
					headImage.setImageResource(R.drawable.icon_concall_enter);
				}
			} else {
				// If a VCard is found, its jid and head type are used; otherwise the raw contact
				// string is used with an empty head type. Both paths fall back to
				// pin_person_nophoto_74.
				VCardInfo v = VCardDao.getInstance(context).getVCardInfo(
						contact);
				if (null != v) {
					ImageUtils.loadAvatarOrDefault(context, v.getJid(),
							v.getHeadType(), headImage,
							R.drawable.pin_person_nophoto_74);
				} else {
					ImageUtils.loadAvatarOrDefault(context, contact, "",
							headImage, R.drawable.pin_person_nophoto_74);
				}
			}
		}
		itemView.setOnClickListener(clickListener);
		// The tag carries the contact string, so listeners shared across entries can tell which
		// entry fired.
		itemView.setTag(contact);
		itemView.setOnLongClickListener(longClickListener);
		itemView.setOnTouchListener(touchListener);
		
		
	}

	/**
	 * Leaves every field unset and does not call bind, so this instance shows no avatar and has no
	 * listeners.
	 */
	public SelectedPhonto(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SelectedPhonto(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectedPhonto(Context context, String contact,
			OnClickListener clickListener, OnLongClickListener longClickListener
			, OnTouchListener touchListener) {
		super(context);
		this.contact = contact;
		this.clickListener = clickListener;
		// With this view as the root, inflate attaches the layout and returns the root, so
		// itemView is this view itself.
		itemView = LayoutInflater.from(context).inflate(R.layout.selected_item,
				this);
		this.context = context;
		this.longClickListener = longClickListener;
		this.touchListener = touchListener;
		bind();
	}
	public SelectedPhonto(Context context, String contact,
			OnClickListener clickListener, OnLongClickListener longClickListener
			, OnTouchListener touchListener,int type) {
		super(context);
		this.contact = contact;
		this.clickListener = clickListener;
		itemView = LayoutInflater.from(context).inflate(R.layout.selected_item,
				this);
		this.context = context;
		//type ：标识代表静态的 还是动态的  
		//1 :表示是大会列表--动态2：手机通讯录--3：群组--0 默认情况，即联系人
		this.type = type;
		this.longClickListener = longClickListener;
		this.touchListener = touchListener;
		bind();
	}
}
