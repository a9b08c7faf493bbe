/*
 * Lists favorite emoji images, each read by its emoji path from the "favorite" folder under the
 * app's emoji directory. getView takes its delete-mode state from static fields of
 * MyFavoriteActivity. arg controls whether the selection icon shows, and deleteImage decides
 * whether it is drawn checked.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.MyFavoriteActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.contact.ImageCache;
import selrano.config.AppConstant;
import selrano.emoji.EmojiItem;
import app.util.ImageUtils;

public class FavoriteEmojiAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public List<EmojiItem> emojis = new ArrayList<EmojiItem>();
	
	public FavoriteEmojiAdapter(Context c, List<EmojiItem> list) {
		inflater = LayoutInflater.from(c);
		this.emojis = list;
	}
	
	/**
	 * Swaps the list reference instead of copying it, so later changes to the passed list show on
	 * the next redraw.
	 */
	public void updateData(List<EmojiItem> list){
		this.emojis = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.emojis.size();
	}

	@Override
	public Object getItem(int position) {
		return this.emojis.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder = null;
		final EmojiItem item = this.emojis.get(position);
		if(convertView == null) {
			holder = new ViewHolder2();
			convertView = inflater.inflate(R.layout.favorite_emoji_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.favorite_emoji_image);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_emoji);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		
		holder.image.setTag(item);
		// The callback sets only non-null drawables, so a failed load leaves whatever image the
		// recycled view last held.
		ImageCache.loadSmallSquareDrawable(AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator + "favorite" +
				File.separator + item.getEmojiPath(), holder.image, 500, new ImageCache.ImageCallback() {
			
			@Override
			public void onDrawableLoaded(Drawable drawable, ImageView imageView,String imageUrl) {
				if(drawable!=null){
					imageView.setImageDrawable(drawable);
				}
			}

			@Override
			public void onBitmapLoaded(Bitmap bitmap, ImageView imageView) {
			}
		});
		
		// Only 0 and -1 are handled; any other value keeps the icon's previous visibility, which
		// on a recycled view may come from another item.
		if(MyFavoriteActivity.arg == 0){
			holder.deleteIcon.setVisibility(View.GONE);
		}else if(MyFavoriteActivity.arg == -1){
			holder.deleteIcon.setVisibility(View.VISIBLE);
		}
		
		// Matching is by emoji path, so every item whose path is in deleteImage is drawn checked.
		if(MyFavoriteActivity.deleteImage.contains(item.getEmojiPath())){
			holder.deleteIcon.setBackgroundResource(R.drawable.receive_check);
		}else {
			holder.deleteIcon.setBackgroundResource(R.drawable.blue_unselected);
		}
		
		return convertView;
	}
	
	public class ViewHolder2{
		public ImageView image;
		public ImageView deleteIcon;
	}
}
