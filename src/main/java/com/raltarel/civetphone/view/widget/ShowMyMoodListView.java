/*
 * ListView that adds an inflated header holding an image and sets a decoded background bitmap on
 * that image as soon as it is constructed.
 */
package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.mood.MoodBean;
import com.raltarel.civetphone.util.AvatarLoader;

import java.util.List;

public class ShowMyMoodListView extends ListView {

	/**
	 * Public so callers can change the header image.
	 */
	public ImageView historyImage;
	private Context context;
	private View headerView;

	public ShowMyMoodListView(Context con, List<MoodBean> Moodlist) {
		this(con);
	}

	public ShowMyMoodListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setupHeader();
	}

	public ShowMyMoodListView(Context context) {
		super(context);
		this.context = context;
		setupHeader();

	}

	public ShowMyMoodListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setupHeader();
	}

	private void setupHeader() {
		// Inflated without a parent, so the XML layout parameters of the header's root are not
		// applied.
		headerView = LayoutInflater.from(context).inflate(R.layout.heart_pic, null, true);
		this.addHeaderView(headerView);
		// Looked up on the list, which also searches its added header views, so the image is found
		// before any layout.
		historyImage = (ImageView) this.findViewById(R.id.history_list_image);
		Bitmap bm = AvatarLoader.decodeBitmap(context.getResources(), R.drawable.mood_history_bg);
		historyImage.setImageDrawable(new BitmapDrawable(bm));
	}

}
