/*
 * Feeds a list of image URLs into cells of the game detail layout, setting each image's height
 * from the app's detail image width and loading the image through ImageLoader.
 */
package app.gallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.util.ImageLoader;
import app.util.ImageUtils;
import selrano.config.AppConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GameImageAdapter extends BaseAdapter {

	public LayoutInflater inflater;
	public Context context;

	public List<String> items;

	// constructor
	public GameImageAdapter(Context c) {
		new ArrayList<String>();
		context = c;

	}

	/**
	 * Must be called before the adapter is attached. It sets both items and inflater, and getCount
	 * and getView use them without null checks.
	 */
	public void setItems(List<String> items) {
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		String itemUrl = items.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.game_detail_item, null);
		}

		ImageView image = (ImageView) convertView.findViewById(R.id.game_item_Image);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) image.getLayoutParams();
		// Integer math multiplies before it divides, so a width of 201 gives 603 / 2 = 301 pixels.
		linearParams.height = AppContext.APP_DETAIL_IMG_WIDTH * 3/2;
		image.setLayoutParams(linearParams);
		
		String filePath = AppConstant.appFilesPath + File.separator + ImageUtils.gameImgDir;

		String url = itemUrl;
		ImageLoader.loadDefault(context, url, image);
		return convertView;
	}

	/**
	 * Null observers are ignored here, because the base observable rejects null with an
	 * IllegalArgumentException.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
