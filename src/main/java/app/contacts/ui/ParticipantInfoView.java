/*
 * Builds a participant row from contact_info_view_copy: a rounded head image, name and phone text,
 * two dividers, and delete and recall actions that each have a text button, an image and an
 * enclosing layout. The delete listener goes on the delete text and its layout, and the recall
 * listener on the recall text and its layout, so tapping the label or its area triggers the same
 * action. Callers reach the parts through fields or getters and can restyle the recall area with
 * setRecallBackGround.
 */
package app.contacts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.RoundRectImageView;

//联系人信息
public class ParticipantInfoView extends LinearLayout {
	public RoundRectImageView image;
	public TextView nameView;
	public TextView delBtn,recallBtn;
	public ImageView delImage,recallImage;
	public TextView contactPhone;
	public OnClickListener clickListener;
	public LinearLayout recallLayout,delLayout;
	public View lineBelowRecallLayout,lineBelowContactLayout;

	public ParticipantInfoView(Context context, OnClickListener delListener, OnClickListener recallListener) {
		super(context);
		LayoutInflater mInflater = LayoutInflater.from(context);
		// Children are attached to this view, so every lookup below depends on this running first;
		// before it they would return null and the listener calls would fail.
		mInflater.inflate(R.layout.contact_info_view_copy, this);
		image = (RoundRectImageView) findViewById(R.id.participant_type_headView);
		image.setType(1);
		image.setBorderRadius(10);
		nameView = (TextView) findViewById(R.id.participant_name);
		contactPhone = (TextView) findViewById(R.id.participant_phone);
		recallLayout = (LinearLayout) findViewById(R.id.phone_kick_recall_layout);
		delLayout = (LinearLayout) findViewById(R.id.phone_kick_delete_layout);
		lineBelowRecallLayout	= findViewById(R.id.line_below_recall);
		lineBelowContactLayout	= findViewById(R.id.line_below_participant_info);
		delBtn = (TextView) findViewById(R.id.del_btn);
		recallBtn = (TextView) findViewById(R.id.recall_btn);
		delImage = (ImageView) findViewById(R.id.del_imageview);
		recallImage = (ImageView) findViewById(R.id.recall_imageview);
		// clickListener starts as the delete listener, so getOnClickListener returns it even
		// though the row itself has no listener until setOnClickListener is called.
		clickListener = delListener;
		delBtn.setOnClickListener(delListener);
		delLayout.setOnClickListener(clickListener);
		recallBtn.setOnClickListener(recallListener);
		recallLayout.setOnClickListener(recallListener);
		inflateLayout(context);
	}

	public final void inflateLayout(Context context) {
		LayoutInflater.from(context).inflate(R.layout.contact_info_view_copy, null);
	}

	public TextView getContactPhone() {
		return contactPhone;
	}

	public TextView getDelBtn() {
		return delBtn;
	}

	public ImageView getDelImage() {
		return delImage;
	}

	public LinearLayout getDelLayout() {
		return delLayout;
	}

	public RoundRectImageView getImage() {
		return image;
	}

	public View getLineBelowContactLayout() {
		return lineBelowContactLayout;
	}

	public View getLineBelowRecallLayout() {
		return lineBelowRecallLayout;
	}

	public TextView getNameView() {
		return nameView;
	}

	public OnClickListener getOnClickListener() {
		return clickListener;
	}

	public TextView getRecallBtn() {
		return recallBtn;
	}

	public ImageView getRecallImage() {
		return recallImage;
	}

	public LinearLayout getRecallLayout() {
		return recallLayout;
	}

	public void setDelImage(ImageView delImage) {
		this.delImage = delImage;
	}

	/**
	 * Replaces only the stored reference; the image already in the layout is not removed or
	 * swapped.
	 */
	public void setImage(RoundRectImageView image) {
		this.image = image;
	}

	public void setNameView(TextView nameView) {
		this.nameView = nameView;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Replacing clickListener leaves the delete button and layout on the constructor's delete
		// listener.
		this.clickListener = listener;
		super.setOnClickListener(listener);
	}

	/**
	 * res is a resource id for setBackgroundResource; passing 0 removes the recall area's
	 * background.
	 */
	public void setRecallBackGround(int res) {
		recallLayout.setBackgroundResource(res);
	}

	public void setRecallBtn(TextView recallBtn) {
		this.recallBtn = recallBtn;
	}

	public void setRecallImage(ImageView recallImage) {
		this.recallImage = recallImage;
	}
}
