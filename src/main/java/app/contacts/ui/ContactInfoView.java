/*
 * Builds a contact row from contact_info_view and exposes its delete button, rounded head image
 * and name text through fields and getters. The constructor's listener goes to the delete button
 * and is remembered as clickListener; setOnClickListener then sets a listener on the row and
 * replaces the remembered one, while the delete button keeps the first.
 */
package app.contacts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.RoundRectImageView;

//联系人信息
public class ContactInfoView extends LinearLayout {
	public RoundRectImageView image;
	public TextView nameView;
	public TextView delBtn;
	public TextView idView;
	public OnClickListener clickListener;

	public ContactInfoView(Context context, OnClickListener listener) {
		super(context);
		LayoutInflater mInflater = LayoutInflater.from(context);
		// Inflating with this as parent adds the children here, so the findViewById calls below
		// must come after it.
		mInflater.inflate(R.layout.contact_info_view, this);
		delBtn = (TextView) findViewById(R.id.del_btn);
		delBtn.setOnClickListener(listener);
		image = (RoundRectImageView) findViewById(R.id.headView);
		image.setBorderRadius(15);
		nameView = (TextView) findViewById(R.id.name);
		clickListener = listener;
		inflateLayout(context);
	}

	public final void inflateLayout(Context context) {
		LayoutInflater.from(context).inflate(R.layout.contact_info_view, null);
	}

	public TextView getDelBtn() {
		return delBtn;
	}

	/**
	 * Null until setIDView is called, because the constructor never looks this view up.
	 */
	public TextView getIDView() {
		return idView;
	}

	public ImageView getImage() {
		return image;
	}

	public TextView getNameView() {
		return nameView;
	}

	public OnClickListener getOnClickListener() {
		return clickListener;
	}

	public void setIDView(TextView idView) {
		this.idView = idView;
	}

	public void setImage(RoundRectImageView image) {
		this.image = image;
	}

	public void setNameView(TextView nameView) {
		this.nameView = nameView;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		super.setOnClickListener(listener);
		this.clickListener = listener;
	}
}
