/*
 * Shows the user's emoji packages in a drag-to-reorder list, each row with a cover image and a
 * display name. Binding builds the cover path from the package name and passes it to loadImage,
 * which tries the small-image cache first and otherwise decodes the file on a BitmapWorkerTask.
 * The view and its task point at each other: the ImageView holds an AsyncDrawable that
 * soft-references the task, and the task soft-references the view. That link lets a new bind
 * cancel a stale load, and lets a finished task skip a view that now shows another package.
 */
package com.raltarel.civetphone.app.adapter.recycler;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.view.widget.mood.CircleImageView;
import com.woxthebox.draglistview.DragItemAdapter;

import selrano.config.AppConstant;
import app.contact.ImageCache;
import selrano.emoji.EmojiPkgBean;
import app.store.EmojiDao;
import app.util.ImageUtils;
import util.StringUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;

/**
 *  我的表情包列表（可拖动排序）
 */
public class MyEmojiItemAdapter extends DragItemAdapter<EmojiPkgBean, MyEmojiItemAdapter.MyEmojiViewHolder> {
    public int layoutResId;
    public int imageSize;
    public boolean clickable;
    public Context context;
    /**
     * imageSize and clickable go to the library ViewHolder in the argument slots where the menu
     * adapters pass a drag-handle id and a draggable flag.
     */
    public MyEmojiItemAdapter(Context mContext, List<EmojiPkgBean> list, int layoutId, int imageSize, boolean clickable) {
        layoutResId = layoutId;
        this.imageSize = imageSize;
        this.clickable = clickable;
        setItemList(list);
        this.context = mContext;
    }

    @Override
    public long getUniqueItemId(int position) {
        // The package id is the stable row id the drag library uses to follow items while they
        // move, so each package needs its own.
        return mItemList.get(position).getPkgId();
    }

    @Override
    public MyEmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutResId, parent, false);
        MyEmojiItemAdapter.MyEmojiViewHolder mIvh = new MyEmojiItemAdapter.MyEmojiViewHolder(view);
        return mIvh;
    }

    @Override
    public void onBindViewHolder(MyEmojiItemAdapter.MyEmojiViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        if (mItemList != null) {
            EmojiPkgBean emoji = mItemList.get(position);
            // For a package named foo the cover is read from appFilesPath/emojiDir/foo/foo.png,
            // with the name used both as folder and as file stem.
            String path = AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator + emoji.getEmojiPkgName() + File.separator + emoji.getEmojiPkgName() + ".png";
            loadImage(path, holder.itemImage);

            EmojiDao emojiDao = EmojiDao.getInstance(context);
            // The visible name is looked up in EmojiDao by the package UUID, not taken from the
            // bean, and the lookup runs on every bind.
            String txtName = emojiDao.getProductName(emoji.getEmojiPkgUUID());
            TextView textView = holder.itemText;
            textView.setText(txtName);
        }
    }

    public class MyEmojiViewHolder extends DragItemAdapter.ViewHolder {
        public TextView itemText;
        public CircleImageView itemImage;

        public MyEmojiViewHolder(final View itemView) {
            super(itemView, imageSize, clickable);
            itemText = (TextView) itemView.findViewById(R.id.item_text);
            itemImage = (CircleImageView) itemView.findViewById(R.id.item_image);
        }
    }

    /**
     * Returns true when the caller should start a new load: either no task is attached to the
     * view, or the attached task had a blank or different path and has just been cancelled.
     * Returns false, leaving the running task alone, when it already loads the same path.
     */
    public boolean cancelPreviousTask(String imagePath, ImageView imageView) {
        BitmapWorkerTask bitmapWorkerTask = getBitmapTask(imageView);
        if (bitmapWorkerTask != null) {
            String path = bitmapWorkerTask.path;
            if (StringUtil.isBlank(path) || !path.equals(imagePath)) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    public Bitmap decodeSampledBitmap(String imagePath, int reqWidth, int reqHeight) {
        // Decodes in two passes: the first reads only the image bounds into options, ImageUtils
        // turns those bounds and the requested size into inSampleSize, and the second pass decodes
        // the pixels with that sample size.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = ImageUtils.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * 通过 ImageView 来找到一个正在运行的任务
     */
    public final BitmapWorkerTask getBitmapTask(ImageView imageView) {
        // Returns null when the view is null, shows something other than an AsyncDrawable, or the
        // soft reference to its task has been cleared.
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapTask();
            }
        }
        return null;
    }


    public void loadImage(String imagePath, ImageView imageView) {
        // A cached drawable is shown at once. Otherwise a placeholder AsyncDrawable tied to a new
        // task goes into the view before the task starts, so later binds and the task itself can
        // find it.
        Drawable d = ImageCache.getCachedDrawable(imagePath, ImageUtils.ImageSize.small);
        if (d != null) {
            imageView.setImageDrawable(d);
        } else {
            if (cancelPreviousTask(imagePath, imageView)) {
                BitmapWorkerTask task = new BitmapWorkerTask(imageView);
                AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), null, task);
                imageView.setImageDrawable(asyncDrawable);
                task.execute(imagePath);
            }
        }
    }


    /**
     * 异步加载图片
     */
    public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        public String path;
        public final SoftReference<ImageView> imageViewRef;

        public BitmapWorkerTask(ImageView imageView) {
            imageViewRef = new SoftReference<ImageView>(imageView);
        }

        @Override
        public Bitmap doInBackground(String... params) {
            path = params[0];
            // The requested size is a fixed 100 by 100, independent of the adapter's imageSize.
            Bitmap bit = decodeSampledBitmap(path, 100, 100);
            return bit;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // A cancelled task drops its result. A decoded bitmap is cached under its path even
            // when the view is gone or reused, but it is shown only if the view's current
            // AsyncDrawable still points to this task.
            if (isCancelled()) {
                bitmap = null;
            }
            if (imageViewRef != null && bitmap != null) {
                ImageView imageView = imageViewRef.get();
                BitmapWorkerTask BitmapWorkerTask = getBitmapTask(imageView);
                BitmapDrawable d = new BitmapDrawable(null, bitmap);
                ImageCache.putToCache(path, d, ImageUtils.ImageSize.small);
                if (this == BitmapWorkerTask && imageView != null) {
                    imageView.setImageDrawable(d);
                }
            }
        }
    }


    /**
     * Placeholder with no bitmap that carries a soft reference to the task loading into its
     * ImageView.
     */
    public static class AsyncDrawable extends BitmapDrawable {
        public final SoftReference<BitmapWorkerTask> bitmapTaskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapTaskRef = new SoftReference<>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapTask() {
            return bitmapTaskRef.get();
        }
    }
}
