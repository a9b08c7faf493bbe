/*
 * Shows a list of image names or paths as centre-cropped cells and opens ImageActivity on tap. For
 * each position getView builds a new ImageView. In grid mode its height is a third of the screen
 * width less two 5 dp margins; otherwise it is thumbWidth square. The source is tried in order: a
 * file under the friend-circle image directory, then the entry itself as a file path, then a load
 * by that string at thumbHeight. The default click listener passes the whole list and the tapped
 * position, choosing display type and request code from friendCircleInfo and isGrid.
 */
package app.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.ImageActivity;
import com.raltarel.view.widget.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.model2.ChatMessage;
import trace.ClickTracer;
import app.util.ImageLoader;
import app.util.ImageUtils;
import selrano.config.AppConstant;

public class PhotoGridAdapter extends BaseAdapter {

	public Context context;

	public List<String> imagePaths;

	/**
	 * Holds only the most recent cell built by getView; each call overwrites it.
	 */
	public ImageView imageView;

	/**
	 * Width and height of non-grid cells.
	 */
	public int thumbWidth = 200;

	/**
	 * Used only as the size for the last-resort square load.
	 */
	public int thumbHeight = 300;

	public boolean isGrid = false;
	
	public ChatMessage friendCircleInfo;

	/**
	 * The assignment here runs after the field initializer, so this constructor replaces the
	 * default listener; the other two keep the default, which launches only when friendCircleInfo
	 * or isGrid is set.
	 */
	public PhotoGridAdapter(Context context, List<String> imagePaths,
			int thumbWidth, int thumbHeight, View.OnClickListener itemClickListener) {
		super();
		this.itemClickListener = itemClickListener;
		this.context = context;
		this.imagePaths = imagePaths;
		this.thumbWidth = thumbWidth;
		this.thumbHeight = thumbHeight;
	}

	public PhotoGridAdapter(Context context, List<String> imagePaths,
			int thumbWidth, int thumbHeight, boolean isGrid) {
		super();
		this.context = context;
		this.imagePaths = imagePaths;
		this.thumbWidth = thumbWidth;
		this.thumbHeight = thumbHeight;
		this.isGrid = isGrid;
	}

	public PhotoGridAdapter(Context context, List<String> imagePaths,
			int thumbWidth, int thumbHeight, ChatMessage friendCircleInfo) {
		super();
		this.context = context;
		this.imagePaths = imagePaths;
		this.thumbWidth = thumbWidth;
		this.thumbHeight = thumbHeight;
		this.friendCircleInfo = friendCircleInfo;
	}

	@Override
	public int getCount() {
		return imagePaths != null ? imagePaths.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return imagePaths != null ? imagePaths.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is made on every call; convertView is not reused.
		imageView = new ImageView(context);
		if (isGrid == true) {
			@SuppressWarnings("deprecation")
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			// Example: on a 1080 px wide screen where 5 dp is 15 px, (1080 - 30) / 3 = 350 px tall
			// cells, with width filling the column.
			int gridImgWidth = (screenWidth - DensityUtil.dip2px(context.getResources(), 5) * 2) / 3;
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, gridImgWidth));
		} else {
			imageView
					.setLayoutParams(new AbsListView.LayoutParams(thumbWidth, thumbWidth));
		}
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setBackground(AppContext.getAppContext().getResources()
				.getDrawable(R.drawable.no_image));
		imageView.setEnabled(true);
		String imagePath = AppConstant.externalFilesPath + File.separator
				+ ImageUtils.friendCircleImgDir + File.separator
				+ imagePaths.get(position);
		File friendCircleFile = new File(imagePath);
		File imageFile = new File(imagePaths.get(position).toString());

		// File.length() is 0 for a missing file, so these checks test existence and non-emptiness
		// together.
		if (friendCircleFile.length() > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(
					friendCircleFile.getAbsolutePath(), options);

			ImageLoader.loadFileThumbnail(context, friendCircleFile, 0.1f,
					R.drawable.no_image, imageView);
		} else {
			if (imageFile.length() > 0) {
				ImageLoader.loadFileBitmap(context, imageFile, imageView);
			} else{
				// Neither file exists, so the entry is handed to the loader as-is at thumbHeight.
				ImageLoader.loadSquare(context, imagePaths.get(position), thumbHeight, imageView);
			}

		}
		imageView.setEnabled(true);
		// Replaces the no_image background set above with plain white.
		imageView.setBackgroundColor(Color.WHITE);

		// The default listener reads this tag back with an int cast to find the tapped position.
		imageView.setTag(position);
		imageView.setOnClickListener(itemClickListener);

		return imageView;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are skipped because the base observable throws on unregistering null.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	public View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			ClickTracer.onClickStart(view);
			try {
				int position = (int) view.getTag();
				Intent intent = new Intent();
				intent.setClass(context, ImageActivity.class);
				intent.putExtra("position", position);
				// The cast requires imagePaths to be an ArrayList at runtime; another List type
				// fails here with ClassCastException.
				intent.putStringArrayListExtra("nameList",
						(ArrayList<String>) imagePaths);
				// Both launches cast context to BaseActivity; with neither friendCircleInfo nor
				// isGrid set, a tap starts nothing.
				if (friendCircleInfo != null) {
					intent.putExtra("friendCircleID",
							friendCircleInfo.getReply());
					intent.putExtra("imageDisplayType", 5);
					((BaseActivity) context).startActivityForResult(intent, 88);
				}
				if (isGrid == true) {
					intent.putExtra("imageDisplayType", 7);
					((BaseActivity) context).startActivityForResult(intent, 3);
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

}
