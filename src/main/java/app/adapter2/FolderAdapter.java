/*
 * Fills a list of folder rows for a multi-choice media picker from ImageConfig entries, plus a map
 * of item counts keyed by folder name. getView inflates a row only for a new view, keeps its child
 * views in a FolderViewHolder stored as the view's tag, then rebinds thumbnail, name, count and
 * check mark on every call. Folder rows of image type get a cover through ImageCache, while the
 * video entry gets a fixed play icon. The row whose item equals the one passed to setSelectedItem
 * shows a check icon; setSelectedItem itself does not refresh the list.
 */
package app.adapter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.MultiChoiceAllSdcardImageAndVideoActivity;
import app.contact.ImageCache;
import app.model2.ImageConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 用于完成文件夹列表的填充
 *
 */
public class FolderAdapter extends BaseAdapter {
	public Context context;
	public List<ImageConfig> items;

	public LayoutInflater inflater;
    /**
     * Counts are keyed by folder name (the value of getIcon) and by the literal "video" for the
     * video entry; the constructor replaces this default map with the caller's own map, which is
     * then read directly.
     */
    public HashMap<String,Integer> imageCounts = new HashMap<String,Integer>();

    /**
     * Compared with equals against each row's item in getView; null means no row shows the check
     * icon.
     */
    public ImageConfig selectedItem = null;

    public void setSelectedItem(ImageConfig item){
        selectedItem = item;
    }

	//构造函数
	public FolderAdapter(Context context, List<ImageConfig> items, HashMap<String,Integer> ImgsCount) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.imageCounts = ImgsCount;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}


	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the ImageConfig, so callers that need the entry must
		// index items themselves.
		return position;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder = null;
    	ImageConfig item = items.get(position);// 通过下表 取到 某个文件夹
    	// Only a new row inflates the layout and looks up its five child views; recycled rows
    	// reuse the holder from their tag, so that tag must always be a FolderViewHolder.
    	if (convertView == null) {
    		holder = new FolderViewHolder();
    		// 通过LayoutInflater实例化布局
    		convertView = inflater.inflate(R.layout.multichoice_image_fromsdcard_item, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.itemImgImageInfo);
            holder.folderName = (TextView) convertView.findViewById(R.id.folder_name);
            holder.imageCount = (TextView) convertView.findViewById(R.id.image_count);
            holder.selectCount = (TextView) convertView.findViewById(R.id.select_count);
    		holder.checkIcon = (ImageView)convertView.findViewById(R.id.check_select_icon);
            convertView.setTag(holder);
    	} else {
    		holder = (FolderViewHolder) convertView.getTag();
    	}

		// Rows whose logo is not "folder" skip all binding below, so a recycled row keeps what the
		// previous item put into it; only the thumbnail tag is updated.
		if("folder".equals(item.getLogo())) { // 非文件夹则不加载
			// Joins the folder path and thumbnail name, e.g. a cover of /sdcard/DCIM and thumbnail
			// a.jpg gives /sdcard/DCIM/a.jpg; getImageType on the next line must not be null since
			// equals is called on it.
			String coverPath = item.getCover() + File.separator + item.getThumbnail();
			if(!item.getImageType().equals("video")) {
				//获取图片缩略图，（正方形，100*100）
				Drawable coverDrawable = ImageCache.loadSmallSquareDrawable(coverPath, holder.thumbnail, 100, new ImageCache.ImageCallback() {

					@Override
					public void onDrawableLoaded(Drawable drawable, ImageView imageView, String imageUrl) {
						// Only non-null drawables are applied, to the view handed to the callback;
						// bitmap results are ignored.
						if (drawable != null) {
							imageView.setImageDrawable(drawable);
						}
					}

					@Override
					public void onBitmapLoaded(Bitmap bitmap, ImageView imageView) {

					}
				});

				//如果ImageCache中的缓存没有获取到图片的Drawable，则加载默认图片
				if (coverDrawable == null) {
					// Clearing first removes a cover left by a recycled row before the gray fill;
					// a non-null return is not applied here, so the image changes only through
					// ImageCache or the callback.
					holder.thumbnail.setImageDrawable(null);
					holder.thumbnail.setImageResource(R.color.gray);
				}
				// Count text is the map value for this folder name followed by the localized unit
				// string.
				holder.imageCount.setText(String.valueOf(imageCounts.get(item.getIcon())) + context.getResources().getString(R.string.unit_piece));
			}else{
				//加载默认图片
				holder.thumbnail.setImageDrawable(null);
				// The video entry gets a fixed play icon instead of a decoded cover, and its count
				// is read from the "video" key.
				holder.thumbnail.setImageResource(R.drawable.video_play);

				holder.imageCount.setText(String.valueOf(imageCounts.get("video")) + context.getResources().getString(R.string.unit_piece));
			}
			holder.folderName.setText(item.getIcon());

			// The number of picked items comes from the activity's static selectCount map, keyed
			// by folder name; the text is refreshed but the view stays hidden on both branches.
			if(MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(item.getIcon()) != null && MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(item.getIcon()).size() > 0){
				holder.selectCount.setVisibility(View.GONE);
				holder.selectCount.setText("" + MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(item.getIcon()).size());
			}else{
				holder.selectCount.setVisibility(View.GONE);
			}

			//添加勾选状态框
			if(selectedItem != null && item.equals(selectedItem)) {
				// The check icon appears only on the row whose item equals the stored selection;
				// the else branch is needed so a recycled view does not keep an old check mark.
				holder.checkIcon.setVisibility(View.VISIBLE);
			}else{
				holder.checkIcon.setVisibility(View.GONE);
			}

			//判断是否是第一个文件夹
			if(position == 0){
				// The first row hides its image count; the else branch shows it again, because a
				// view recycled from the first row would otherwise keep it hidden.
				holder.selectCount.setVisibility(View.GONE);
				holder.imageCount.setVisibility(View.GONE);
			}else{
				holder.selectCount.setVisibility(View.GONE);
				holder.imageCount.setVisibility(View.VISIBLE);
			}
		}

        //把ImageConfig绑定到缩略图上
    	holder.thumbnail.setTag(item);
		return convertView;
	}
	
	// 存放控件  
    public class FolderViewHolder {  
        /**
         * Each field is filled once when the row is inflated and reused on every later bind.
         */
        public ImageView thumbnail;
        public TextView folderName;
        public TextView imageCount;
        public TextView selectCount;
		public ImageView checkIcon;
    }

}
