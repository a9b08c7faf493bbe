/*
 * Binds ImageConfig entries to folder rows for the multi-choice media picker, holding each
 * inflated row's child views in a ViewHolder2 kept as the row's tag. For folder rows of image type
 * the cover comes from ImageCache and the count from imageCounts by folder name. For the video
 * entry the cover is a frame decoded with MediaMetadataRetriever on the thread calling getView,
 * and the count comes from the "video" key. A check icon marks the item given to setSelectedItem,
 * and the first row hides its count. rethrowUnchecked lets the checked IOException from the
 * retriever's release leave getView unchanged.
 */
package app.adapter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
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
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class VideoFolderAdapter extends BaseAdapter {
    public Context context;
    public List<ImageConfig> items;

    public LayoutInflater inflater;
    /**
     * Keyed by folder name and by "video"; the constructor swaps in the caller's map, which the
     * adapter then reads directly.
     */
    public HashMap<String, Integer> imageCounts = new HashMap<>();

    /**
     * null means no row shows the check icon; setSelectedItem does not refresh the list by itself.
     */
    public ImageConfig selectedItem = null;

    public void setSelectedItem(ImageConfig item) {
        selectedItem = item;
    }

    public VideoFolderAdapter(Context context, List<ImageConfig> items, HashMap<String, Integer> imageCounts) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.imageCounts = imageCounts;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the ImageConfig.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder = null;
        ImageConfig item = items.get(position);
        // Child views are looked up only for newly inflated rows; recycled rows reuse the tag,
        // which must hold a ViewHolder2.
        if (convertView == null) {
            holder = new ViewHolder2();
            // 通过LayoutInflater实例化布局
            convertView = inflater.inflate(R.layout.multichoice_image_fromsdcard_item, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.itemImgImageInfo);
            holder.folderName = (TextView) convertView.findViewById(R.id.folder_name);
            holder.imageCount = (TextView) convertView.findViewById(R.id.image_count);
            holder.selectCount = (TextView) convertView.findViewById(R.id.select_count);
            holder.checkIcon = (ImageView)convertView.findViewById(R.id.check_select_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        // Non-folder rows skip all binding below, so a recycled row keeps its previous content
        // apart from the thumbnail tag.
        if("folder".equals(item.getLogo())) { // 非文件夹则不加载
            // Folder path, separator and thumbnail name; for the video entry this is the file
            // handed to the retriever.
            String coverPath = item.getCover() + File.separator + item.getThumbnail();
            if(!item.getImageType().equals("video")) {
                //获取图片缩略图，（正方形，100*100）
                Drawable coverDrawable = ImageCache.loadSmallSquareDrawable(coverPath, holder.thumbnail, 100, new ImageCache.ImageCallback() {

                    @Override
                    public void onDrawableLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
                        // Only non-null drawables are applied, to the view passed into the
                        // callback.
                        if (imageDrawable != null) {
                            imageView.setImageDrawable(imageDrawable);
                        }
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap imageBitmap, ImageView imageView) {

                    }
                });

                //如果ImageCache中的缓存没有获取到图片的Drawable，则加载默认图片
                if (coverDrawable == null) {
                    // Clears any image from a recycled row before the gray fill; a non-null return
                    // is not applied here, so the image changes only through ImageCache or the
                    // callback.
                    holder.thumbnail.setImageDrawable(null);
                    holder.thumbnail.setImageResource(R.color.gray);
                }
                // Count text is the map value for the folder name followed by the localized unit
                // string.
                holder.imageCount.setText(String.valueOf(imageCounts.get(item.getIcon())) + context.getResources().getString(R.string.unit_piece));
            }else{
                // A new retriever is created on each bind, so a video row decodes a frame every
                // time it is bound.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                Bitmap bitmap;
                try {
                    // The time argument to getFrameAtTime is in microseconds, so 2000000 asks for
                    // the sync frame nearest two seconds in; if setDataSource throws, no frame is
                    // read, the finally block still releases the retriever, and the exception
                    // leaves getView.
                    mmr.setDataSource(coverPath);
                    // 取得第2秒的帧图片
                    bitmap = mmr.getFrameAtTime(2000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } finally {
                    try {
                        // release runs on both the normal and the throwing path, freeing the
                        // retriever before the bitmap is used.
                        mmr.release();
                    } catch (IOException e) {
                        // rethrowUnchecked never returns; the throw keyword only lets the compiler
                        // treat this path as ending, and the IOException itself propagates.
                        throw rethrowUnchecked(e);
                    }
                }

                // A null frame falls back to the same gray placeholder as image folders, after
                // clearing any recycled image.
                if(bitmap != null) {
                    holder.thumbnail.setImageBitmap(bitmap);
                }else{
                    holder.thumbnail.setImageDrawable(null);
                    holder.thumbnail.setImageResource(R.color.gray);
                }

                holder.imageCount.setText(String.valueOf(imageCounts.get("video")) + context.getResources().getString(R.string.unit_piece));
            }
            holder.folderName.setText(item.getIcon());

            // The picked count comes from the activity's static map keyed by folder name; the text
            // is refreshed but the view stays hidden on every branch.
            if(MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(item.getIcon()) != null && MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(item.getIcon()).size() > 0){
                holder.selectCount.setVisibility(View.GONE);
                holder.selectCount.setText("" + MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(item.getIcon()).size());
            }else{
                holder.selectCount.setVisibility(View.GONE);
            }

            //添加勾选状态框
            if(selectedItem != null && item.equals(selectedItem)) {
                // Shown only when the row's item equals the stored selection; hidden otherwise so
                // recycled rows lose an old mark.
                holder.checkIcon.setVisibility(View.VISIBLE);
            }else{
                holder.checkIcon.setVisibility(View.GONE);
            }

            //判断是否是第一个文件夹
            if(position == 0){
                // Position 0 hides the count; the else branch restores it for views recycled from
                // the first row.
                holder.selectCount.setVisibility(View.GONE);
                holder.imageCount.setVisibility(View.GONE);
            }else{
                holder.selectCount.setVisibility(View.GONE);
                holder.imageCount.setVisibility(View.VISIBLE);
            }
        }

        //把ImageConfig绑定到缩略图上
        holder.thumbnail.setTag(item);
        // The thumbnail tag carries the row's ImageConfig for every row, including non-folders, so
        // code holding that view can read the entry.
        return convertView;
    }

    // release() 声明了IOException，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so no throws clause is demanded,
        // while the cast is unchecked at runtime; an IOException from release therefore leaves
        // getView still as an IOException.
        throw (T) thrown;
    }

    // 存放控件
    public class ViewHolder2 {
        /**
         * Filled once when the row is inflated and reused on each bind.
         */
        public ImageView thumbnail;
        public TextView folderName;
        public TextView imageCount;
        public TextView selectCount;
        public ImageView checkIcon;
    }
}
