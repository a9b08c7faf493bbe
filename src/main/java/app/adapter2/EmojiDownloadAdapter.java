/*
 * Lists downloaded emoji packages with a cover image, a product name and one button whose label
 * and action follow the package's spoor value. Pressing the button on a package with spoor 0
 * stores it in selectedEmoji and opens a confirm dialog whose confirmListener removes the package
 * from the database and disk; any other spoor opens the product's detail screen. Cover images come
 * from ImageCache or are decoded in an EmojiImageTask, and a placeholder AsyncEmojiDrawable set on
 * the ImageView links the view to its running task so a recycled row can drop a stale load.
 */
package app.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.EmojiPicDetailActivity;

import app.contact.ImageCache;
import app.dialog.DialogHelper;
import model.Product;
import app.store.EmojiDao;
import app.store.MallStore;
import trace.ClickTracer;
import app.util.ImageUtils;
import util.StringUtil;
import selrano.config.AppConstant;
import selrano.emoji.EmojiPkgBean;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;

public class EmojiDownloadAdapter extends BaseAdapter {
    public Context context;
    public List<EmojiPkgBean> emojis;
    public LayoutInflater inflater;
    /**
     * Written by the row button just before the delete dialog opens and read by confirmListener
     * when the user confirms.
     */
    public EmojiPkgBean selectedEmoji;
    public DialogHelper dialog;

    public EmojiDownloadAdapter(Context context, List<EmojiPkgBean> emojis) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.emojis = emojis;
    }

    /**
     * Try to cancel an ImageTask for the given url.
     *
     * @return false if a task for the same url is already attached to the view
     */
	public boolean cancelPotentialLoad(String url, ImageView imageView) {
		// The task is found through the placeholder drawable on the view, so a view already
		// showing a finished bitmap has no task and the new load goes ahead.
		EmojiImageTask emojiTask = getImageTaskOf(imageView);

		if (emojiTask != null) {
			String taskUrl = emojiTask.url;
			// The task's url is set only when doInBackground starts, so a task still waiting to
			// run has a blank url and is cancelled even when it was started for the same url.
			if (StringUtil.isBlank(taskUrl) || !taskUrl.equals(url)) {
				emojiTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

    @Override
    public int getCount() {
        return null == emojis ? 0 : emojis.size();
    }

    @Override
    public Object getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final EmojiPkgBean item = emojis.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_down_emoji_item, null);

            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.down_emoji_image);
            holder.downloadButton = (Button) convertView.findViewById(R.id.down_bt);
            holder.nameView = (TextView) convertView.findViewById(R.id.down_emoji_name);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

		// Local path of the cover image: the package directory under the emoji folder holds a png
		// named after the package, for example emojiDir/cat/cat.png.
		String url = AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator + item.getEmojiPkgName()
				+ File.separator + item.getEmojiPkgName() + ".png";
        String productName = EmojiDao.getInstance(context).getProductName(item.getEmojiPkgUUID());
        holder.nameView.setText(productName);
        String btname="";
        // Spoor 0 with the package in the database shows delete, -1 shows download and -2 shows
        // downloading; spoor 0 without a stored package, or any other value, leaves the label
        // empty.
        if (EmojiDao.getInstance(context).hasEmojiPkg(item.getEmojiPkgName()) && 0 == item.getSpoor()) {
            btname=context.getResources().getString(com.raltarel.civetphone.R.string.del);
            holder.downloadButton.setText(btname);
        } else if (-1 == item.getSpoor()) {
            btname=context.getResources().getString(com.raltarel.civetphone.R.string.get_by_download);
            holder.downloadButton.setText(btname);
        } else if (-2 == item.getSpoor()) {
            btname=context.getResources().getString(com.raltarel.civetphone.R.string.down_loading);
            holder.downloadButton.setText(btname);
        }
        holder.downloadButton.setText(btname);
        // A focusable button inside a ListView row keeps the row itself from receiving item
        // clicks, so focus is turned off here.
        holder.downloadButton.setFocusable(false);
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.trackClick(v);
                try {
                    // The click test uses only spoor, not whether the package is stored, so a
                    // spoor of 0 always leads to the delete dialog.
                    if (0 == item.getSpoor()) {
                        selectedEmoji = item;
                        dialog = new DialogHelper(context);
                        dialog.showAlertDialog("", context
                                .getResources().getString(com.raltarel.civetphone.R.string.delete_favorite_emoji), context
                                .getResources().getString(net.belnofen.ysng.R.string.cancel), context
                                .getResources().getString(com.raltarel.civetphone.R.string.confirm), confirmListener, cancelListener);
                    } else {
                        MallStore store = MallStore.getInstance(context);
                        Product product = store.getProduct(item.getEmojiPkgUUID());
                        Intent mIntent = new Intent();
                        mIntent.setClass(context, EmojiPicDetailActivity.class);
                        // Needed because the adapter's context may not be an Activity, and
                        // starting an activity from a non-Activity context requires a new task.
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mIntent.putExtra("Product", product);
                        context.startActivity(mIntent);
                    }
                } finally {
                    ClickTracer.trackClickEnd();
                }
            }
        });

		MallStore store = MallStore.getInstance(context);
		Product product = store.getProduct(item.getEmojiPkgUUID());
		holder.nameView.setTag(product);

		loadEmojiImage(url, holder.imageView);

        return convertView;
    }

    /**
     * Runs the deletion for selectedEmoji: the stored spoor is set to -1 and the package row is
     * removed, then the files are cleared, the dialog closed, a local refresh broadcast sent and
     * the list redrawn.
     */
    public DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            EmojiDao.getInstance(context).updateEmojiPkgPoor(selectedEmoji.getEmojiPkgUUID(), -1);
            EmojiDao.getInstance(context).deleteEmojiPkgByName(selectedEmoji.getEmojiPkgName());
            String path = AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator
                           + selectedEmoji.getEmojiPkgName();
            // Points at the package directory, the same one that holds the cover image whose path
            // getView builds.
            File emojiPkg = new File(path);
            // Delete the directory, keeping the package cover image
            deleteFilesExcept(emojiPkg, selectedEmoji.getEmojiPkgName()+ ".png");
            // Delete xml
            String emojiPath = context.getFilesDir().getAbsolutePath() + File.separator + ".SELRANO" + File.separator + "emoji"
            		+ File.separator + selectedEmoji.getEmojiPkgName() + ".xml";
            File xmlFile = new File(emojiPath);
            if (xmlFile.exists()) {
                xmlFile.delete();
            }
            dialog.dismiss();
            // Tell listeners to refresh the emoji list.
            Intent mIntent = new Intent("action_emoji_refresh");
            AppContext.getLocalBroadcastManager().sendBroadcast(mIntent);
            notifyDataSetChanged();
        }
    };
    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            dialog.dismiss();
        }
    };

    /**
     * Delete the files under the directory recursively, then the directory itself.
     * @param fileName Not deleted file name.
     */
    public void deleteFilesExcept(File file, String fileName) {
        // A file whose name equals fileName is left alone at any depth, not only the cover at the
        // top of the package directory.
        if (file.isFile() && !file.getName().equals(fileName)) {
            file.delete();
            return;
        } else if (file.isDirectory()) {
            // Get a subdirectory file
            File[] childFiles = file.listFiles();
            // If the directory is empty, delete and return
            if (childFiles == null || childFiles.length == 0) {
                // listFiles returns null when the directory cannot be read, which is handled the
                // same as an empty directory.
                file.delete();
                return;
            }
            // Traverse all of the sub-files
            for (int i = 0; i < childFiles.length; i++) {
                deleteFilesExcept(childFiles[i], fileName);
            }
            // File.delete fails on a directory that still holds the kept file, so for package cat
            // holding cat.png and a.gif, a.gif goes while cat/cat.png and its directory remain.
            file.delete();
        }
    }

    public void setEmojis(List<EmojiPkgBean> emojis) {
        this.emojis = emojis;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public ImageView imageView;
        public Button downloadButton;
        public TextView nameView;
    }

    /**
     * Returns the task only while the view shows an AsyncEmojiDrawable placeholder; a null view,
     * any other drawable, or a task already released from its soft reference gives null.
     */
    public final EmojiImageTask getImageTaskOf(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncEmojiDrawable) {
                AsyncEmojiDrawable asyncDrawable = (AsyncEmojiDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    /**
	 * Load emoji image to the specified ImageView, from the memory cache if present,
	 * otherwise decoded from the file asynchronously.
	 */
	public void loadEmojiImage(String url, ImageView imageView) {
		// get cached bitmap drawable, return directly.
		Drawable cachedDraw = ImageCache.getCachedDrawable(url, ImageUtils.ImageSize.small);
		if (null != cachedDraw) {
			imageView.setImageDrawable(cachedDraw);
			return;
		}
		// process asynchronous loading, return this bitmap.
		if (cancelPotentialLoad(url, imageView)) {
			// The placeholder has no bitmap; it exists so getImageTaskOf and cancelPotentialLoad
			// can find this task from the view later.
			EmojiImageTask task = new EmojiImageTask(imageView);
			AsyncEmojiDrawable asyncDrawable = new AsyncEmojiDrawable(context.getResources(),
					null, task);
			imageView.setImageDrawable(asyncDrawable);
			// Started only after the placeholder is on the view, so a later bind of the same view
			// sees this task; when a load for the same url is already attached, no new task is
			// made at all.
			task.execute(url);
		}
	}

    public static class AsyncEmojiDrawable extends BitmapDrawable {

        public final SoftReference<EmojiImageTask> taskRef;

        public AsyncEmojiDrawable(Resources res, Bitmap bitmap,
                EmojiImageTask task) {
            super(res, bitmap);
            // Held softly, so the drawable does not keep the task alive; once the task is
            // collected getTask returns null and the view counts as having no load.
            taskRef = new SoftReference<EmojiImageTask>(task);
        }

        public EmojiImageTask getTask() {
            return taskRef.get();
        }
    }

    /**
	 * Decode the image file, downsampled to about the requested size.
	 */
	public Bitmap decodeSampledBitmap(String imgUrl, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size into options without allocating pixels, and
		// calculateInSampleSize then combines it with the requested size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgUrl, options);

		options.inSampleSize = ImageUtils.calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;

		// The second pass decodes the pixels with that sample size; decodeFile returns null when
		// the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(imgUrl, options);
	}

    /**
	 * ImageTask to load image in background.
	 */
	public class EmojiImageTask extends AsyncTask<String, Void, Bitmap> {
		 /**
		  * Set in doInBackground, so it is null until the task runs, and it also serves as the
		  * cache key in onPostExecute.
		  */
		 public String url;
		public final SoftReference<ImageView> imageViewRef;

        public EmojiImageTask(ImageView imageView) {
            imageViewRef = new SoftReference<ImageView>(imageView);
        }

        @Override
		public Bitmap doInBackground(String... params) {
			url = params[0];
			// Every cover is decoded toward 100 by 100 pixels and later stored under the small
			// cache size.
			return decodeSampledBitmap(url, 100, 100);
		}

        @Override
		public void onPostExecute(Bitmap bitmap) {
			// A cancelled result is dropped here, so it is neither cached nor shown.
			if (isCancelled()) {
				bitmap = null;
			}
			if (imageViewRef != null && bitmap != null) {
				final ImageView imageView = imageViewRef.get();
				final EmojiImageTask task = getImageTaskOf(imageView);
				// Change bitmap only if this task is still associated with the view
				BitmapDrawable bitmapDraw = new BitmapDrawable(null, bitmap);
				// The bitmap is cached before the view check, so even when the row has moved on to
				// another package the next bind of this cover hits the cache.
				ImageCache.putToCache(url, bitmapDraw, ImageUtils.ImageSize.small);
				if (this == task && imageView != null) {
					imageView.setImageDrawable(bitmapDraw);
				}
			}
		}
	}
}
