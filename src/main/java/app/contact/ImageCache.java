/*
 * Keeps decoded images in memory and loads missing ones away from the calling thread. There are
 * four drawable caches, one each for the ImageSize values head, small, middle and large, plus a
 * bitmap cache keyed by caller-chosen keys. All five are static LruCache instances, and each is
 * bounded by an eighth of the heap measured in kilobytes. Most load methods first check the
 * matching cache and, on a hit, fill the view at once and return the image. On a miss they return
 * null, decode on a new thread (downloading first where a source URL is given and the file is
 * absent), store any non-null result, and post it through a Handler to a callback. Because each
 * Handler is created inside the load call, loaders must run on a thread with a Looper, normally
 * the main thread, and callbacks arrive on that thread.
 */
package app.contact;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import app.download.ImageDownloader;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.raltarel.civetphone.app.AppContext;

import java.io.File;

import org.jivesoftware.smack.util.StringUtils;

import logging.Logger;
import app.util.SelranoUtil;
import app.util.ImageUtils;
import app.util.ImageUtils.ImageSize;

/**
 * All state is static, so the caches are shared by the whole process and outlive any single screen
 * until evicted.
 */
@SuppressLint("NewApi")
public class ImageCache
{
	/**
	 * The body is empty; calling it only forces the class to load, which runs the static
	 * initialisers below and builds the caches.
	 */
	public static void init()
	{
	}
	/**
	 * Runtime.maxMemory() is in bytes; dividing by 1024 gives the kilobyte units that every sizeOf
	 * below returns.
	 */
	public static final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
	/**
	 * Each of the five caches gets this budget separately; with a 256 MB heap limit, 262144 / 8 =
	 * 32768 KB per cache.
	 */
	public static final int cacheSizeKb = maxMemoryKb / 8;
	public static LruCache<String, Drawable> headCache = new LruCache<String, Drawable>(cacheSizeKb) {
		@Override
		public int sizeOf(String key, Drawable value) {
		// A BitmapDrawable is weighed by its own bitmap; any other drawable is first rendered to a
		// bitmap just to be measured. A 100 x 100 ARGB_8888 bitmap holds 40000 bytes and counts as
		// 39 KB. A null value, a null bitmap or one under 1024 bytes counts as 0 and never pushes
		// other entries out.
		if (value != null)
			{
			Bitmap bitmap = null;
			if(value instanceof BitmapDrawable){ 
				bitmap = ((BitmapDrawable)value).getBitmap();
			}else{
				bitmap = ImageUtils.drawableToBitmap(value);
			}
			if (bitmap != null)
				 return bitmap.getByteCount() / 1024;
			}
			
	        return 0;
	    }
	};

	/**
	 * Weighed like headCache; FileThread and loadDrawableSource also fill and read this cache.
	 */
	public static LruCache<String, Drawable> smallCache = new LruCache<String, Drawable>(cacheSizeKb) {
		@Override
		public int sizeOf(String key, Drawable value) {
			if (value != null)
			{
				Bitmap bitmap = null;
				if(value instanceof BitmapDrawable){ 
					bitmap = ((BitmapDrawable)value).getBitmap();
				}else{
					bitmap = ImageUtils.drawableToBitmap(value);
				}
				if (bitmap != null)
					 return bitmap.getByteCount() / 1024;
				}
				
		        return 0;
	    }
	};

	/**
	 * Weighed like headCache; filled by the loadMiddle methods.
	 */
	public static LruCache<String, Drawable> middleCache = new LruCache<String, Drawable>(cacheSizeKb) {
		@Override
		public int sizeOf(String key, Drawable value) {
			if (value != null)
			{
				Bitmap bitmap = null;
				if(value instanceof BitmapDrawable){ 
					bitmap = ((BitmapDrawable)value).getBitmap();
				}else{
					bitmap = ImageUtils.drawableToBitmap(value);
				}
				if (bitmap != null)
					 return bitmap.getByteCount() / 1024;
				}
				
		        return 0;
	    }
	};

	/**
	 * Weighed like headCache; filled by loadLargeDrawable and by subsampled loads with the large
	 * size.
	 */
	public static LruCache<String, Drawable> largeCache = new LruCache<String, Drawable>(cacheSizeKb) {
		@Override
		public int sizeOf(String key, Drawable value) {
		if (value != null)
		{
		Bitmap bitmap = null;
		if(value instanceof BitmapDrawable){ 
			bitmap = ((BitmapDrawable)value).getBitmap();
		}else{
			bitmap = ImageUtils.drawableToBitmap(value);
		}
		if (bitmap != null)
			 return bitmap.getByteCount() / 1024;
		}
		
	        return 0;
	    }
	};

	/**
	 * Keyed by the key given to decodeBitmapAsync rather than by ImageSize, and weighed directly
	 * by getByteCount in KB.
	 */
	public static LruCache<String, android.graphics.Bitmap> bitmapCache = new LruCache<String, Bitmap>(
			cacheSizeKb) {
		@Override
		public int sizeOf(String key, android.graphics.Bitmap value) {
			if (value != null)
				return value.getByteCount() / 1024;
			else
				return 0;
		}
	};
	/**
	 * 清空全部图片缓存cache
	 */
	public static void clearAll(){
		// Unlike trimMemory, this also drops avatars in headCache and the Base64-decoded bitmaps.
		smallCache.evictAll();
		middleCache.evictAll();
		largeCache.evictAll();
		headCache.evictAll();
		bitmapCache.evictAll();  //清空图片缓存
	}

	/**
	 * removeOneImageFromMemory
	 */
	public static void removeFromCache(String path, ImageSize size)
	{
		// Only the cache for the given size is touched; bitmapCache is left alone, see
		// removeFromAllCaches.
		switch (size)
		{
			case head:
				headCache.remove(path);
				break;
			case small:
				smallCache.remove(path);
				break;
			case middle:
				middleCache.remove(path);
				break;
			case large:
				largeCache.remove(path);
				break;
			default:
				break;
		}

	}
	
	/**
	 * clearMemory
	 */
	public static void trimMemory()
	{
		// Frees the small, middle and large caches but keeps headCache and bitmapCache, so avatars
		// stay cached; gc() only requests a collection of images that are no longer referenced.
		smallCache.evictAll();
		middleCache.evictAll();
		largeCache.evictAll();
		Runtime.getRuntime().gc();
	}

	//==========================================================
	//bitmap method
	//==========================================================
	public static Bitmap loadBitmap(final String key, final String bitmapString,  final ImageView imageView, final  ImageCallback listener){
		// Full-size decode: isThumbnail is false, so the zero width and height are never used and
		// the sample size stays 1.
		return loadBitmapWithOptions(key, bitmapString, imageView, listener, false, 0, 0);
	}
	
	// the thumbnail options are passed on, so a thumbnail is decoded at a reduced sample size
	public static Bitmap loadBitmapWithOptions(final String key, final String bitmapString,  final ImageView imageView, final  ImageCallback listener, 
			final boolean isThumbnail, final int width, final int height){
		// onlyCache false means a cache hit is also set on imageView.
		return decodeBitmapAsync(key, bitmapString, imageView, listener, isThumbnail, width, height, false);
	}
	
	/**
	 * Returns the cached bitmap for key at once, or null after starting a thread that decodes
	 * bitmapString as Base64 image data and reports through listener.onBitmapLoaded. With
	 * onlyCache true a hit is returned without touching imageView. A null key skips both the
	 * lookup and the store, so each such call decodes again.
	 */
	public static Bitmap decodeBitmapAsync(final String key, final String bitmapString,  final ImageView imageView, final  ImageCallback listener, 
			final boolean isThumbnail, final int width, final int height, final boolean onlyCache){
		
		// The inner null check covers an entry evicted between the two reads.
		if(key != null && bitmapCache.get(key) != null){
			Bitmap cache = bitmapCache.get(key);
			if(cache != null){
				if(!onlyCache)
					imageView.setImageBitmap(cache);
				return cache;
			}
		}
		
		
		// Bound to the calling thread's Looper, so onBitmapLoaded runs on the caller's thread even
		// though decoding runs on t; msg.obj may be null.
		final Handler handlerRefresh = new Handler()
		{
			public void handleMessage(Message msg)
			{
				Bitmap bitmap = (Bitmap)msg.obj;

				listener.onBitmapLoaded(bitmap, imageView);
			}
		};
		
		Thread t = new Thread(){
			public void run(){
				Bitmap bitmap = null;
				try
				{
						byte[] data = StringUtils.decodeBase64(bitmapString);
						
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// The bounds-only pass fills opts.outWidth and outHeight and returns no
						// pixels, so no pixel memory is allocated before the sample size is known.
						opts.inJustDecodeBounds = true;
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
						if(isThumbnail){
							// Example: a 4000 x 3000 source with a 100 x 100 target gives 16,
							// decoding a 250 x 187 bitmap.
							opts.inSampleSize = calculateInSampleSize(opts, width, height);
						}else{
							opts.inSampleSize = 1;
						}
						// Must be reset, or the second decode would again return only the bounds.
						opts.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				}
				catch (Exception e)
				{
					// Any failure, including the OutOfMemoryError caught below, leaves bitmap
					// null; the message is still sent, so the listener must accept null.
					e.printStackTrace();
				}
				catch (OutOfMemoryError ee)
				{
					ee.printStackTrace();
				}

				if(bitmap != null){
					if(key != null){
						bitmapCache.put(key, bitmap);
					}
				}

				Message msg = handlerRefresh.obtainMessage(0, bitmap);
				handlerRefresh.sendMessage(msg);                     
			}
		};
		t.start();
		
		// Null here means the result is pending; callers get the image only through the callback.
		return null;
	}


	//==========================================================
	//Cache method
	//==========================================================
	public static void putToCache(String path, Drawable drawable,
			ImageSize size)
	{
		// Sizes outside the four cases are not stored. LruCache.put throws on a null key or value,
		// which is why the loaders check drawable before calling this.
		switch (size)
		{
			case head:
				headCache.put(path, drawable);
				break;
			case small:
				smallCache.put(path, drawable);
				break;
			case middle:
				middleCache.put(path, drawable);
				break;
			case large:
				largeCache.put(path, drawable);
				break;
		}
	}

	/**
	 * Returns null both on a miss and for any size outside the four cases.
	 */
	public static Drawable getCachedDrawable(String path, ImageSize size)
	{
		Drawable cache = null;
		switch (size)
		{
			case head:
				cache = headCache.get(path);
				break;
			case small:
				cache = smallCache.get(path);
				break;
			case middle:
				cache = middleCache.get(path);
				break;
			case large:
				cache = largeCache.get(path);
				break;
		}

		return cache;
	}
	
	public static void removeFromAllCaches(String path)
	{
		removeFromCache(path, ImageSize.head);
		removeFromCache(path, ImageSize.small);
		removeFromCache(path, ImageSize.middle);
		removeFromCache(path, ImageSize.large);
		
		// Removes path from bitmapCache too, which only matches when a decodeBitmapAsync key
		// equals this path.
		bitmapCache.remove(path);
	}

	
	/**
	 * Loads a small drawable from the local file, or downloads the file first when it does not exist yet.
	 */
	public static Drawable loadDrawableSource(final String path, final String sourceUrl, final String fileType, final String fileName, final ImageView
	imageView, final ImageCallback listener,int resBitmapParamInt)
	{
		// Only the small cache is consulted, matching FileThread, which always stores into small.
		final Drawable drawable = getCachedDrawable(path, ImageSize.small);
		
		if (drawable != null)
		{
			if(resBitmapParamInt == -1) {
				imageView.setImageDrawable(drawable);
			} else {
				int width = drawable.getIntrinsicWidth();
				int height = drawable.getIntrinsicHeight();
				Bitmap bitmap = drawableToBitmap(drawable);
				// Both branches come to the intrinsic size times screen density: at density 1.5 a
				// 200 px width becomes 200 + 200 * 0.5 = 300.
				float density = AppContext.getAppContext().getResources().getDisplayMetrics().density;
				if(density<1){
					width = (int) (width * density);
					height = (int) (height * density);
				}else{
					width = (int) (width + width * (density - 1));
					height = (int) (height + height * (density - 1));
				}
				// The size is halved with integer division, then taken to 80%: 300 / 2 = 150, then
				// 150 * 0.8 = 120 px.
				Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, (int)(width / 2 * 0.8), (int)(height / 2 * 0.8), true);
				imageView.setImageBitmap(newbitmap);
			}
			// Only the hit path enables the view; on a miss this is left to the listener.
			imageView.setEnabled(true);
			
			return drawable;
		}
		
		
		// A what of 0 passes the drawable, possibly null, to the listener. A what of 1 starts a
		// FileThread on path, which replies to this same handler with what 0. Other codes are
		// ignored.
		final Handler msgHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 0:
						if(path != null){
							Drawable drawable = (Drawable)msg.obj;
							listener.onDrawableLoaded(drawable, imageView,path);
						}
						break;
					case 1:
						new FileThread(path,this).start();
						
						break;
				}
				
			}
		};

		// An existing file is decoded at once; otherwise ImageDownloader is given sourceUrl,
		// fileType, fileName and this handler.
		File file = new File(path);
		if (file.exists())
		{
			//如果已存在
			new FileThread(path,msgHandler).start();
		}
		else
		{
			ImageDownloader.getInstance().downloadFile(sourceUrl, fileType, fileName, 0, 0, msgHandler);
		}

		return null;
	}
	
	public static Drawable loadThumbnailDrawable(String path, ImageView imageView, ImageCallback listener){
		// Fixed 100 x 100 decode bound, stored in the small cache.
		return loadSmallDrawable(path, imageView, 100, 100, listener);
	}
	
	public static Drawable loadSmallDrawable(String path, ImageView imageView, int width, int height,
			ImageCallback listener){
		return loadDrawableWithSize(path, imageView, width, height, listener, ImageSize.small);
	}
	
	public static Drawable loadSmallSquareDrawable(String path, ImageView imageView, int side,
			ImageCallback listener){
		return loadDrawableWithSize(path, imageView, side, side, listener, ImageSize.small);
	}
	
	
	public static Drawable loadMiddleDrawable(String path, ImageView imageView, int width, int height,
			ImageCallback listener){
		return loadDrawableWithSize(path, imageView, width, height, listener, ImageSize.middle);
	}
	
	public static Drawable loadMiddleSquareDrawable(String path, ImageView imageView, int side,
			ImageCallback listener){
		return loadDrawableWithSize(path, imageView, side, side, listener, ImageSize.middle);
	}
	public static Drawable loadMiddleDefaultDrawable(String path, ImageView imageView,
			ImageCallback listener){
		// 300 x 500 decode bound in the middle cache; a hit is shown unscaled.
		return loadDrawableWithSize(path, imageView, 300, 500, listener, ImageSize.middle);
	}

	
	/**
	 * A cached drawable is shown as a scaled bitmap.
	 */
	public static Drawable loadMiddleRotatedDrawable(String path, ImageView imageView,
			ImageCallback listener){
		// The 8 is only compared with -1, so it selects the scaled display on a hit; it is not an
		// angle, since rotation always comes from the file's EXIF data.
		return loadDrawableWithRotation(path, imageView, 300, 500, listener, ImageSize.middle, 8);
	}
	
	public static Drawable loadLargeDrawable(String path, ImageView imageView, int side,
			ImageCallback listener){
		// side bounds both width and height.
		return loadDrawableWithSize(path, imageView, side, side, listener, ImageSize.large);
	}
	
	/**
	 * A cached drawable is shown as it is.
	 */
	public static Drawable loadDrawableWithSize(final String path, final ImageView imageView, final int width, final int height,
			final ImageCallback listener, ImageSize size)
	{
		return loadDrawableWithRotation(path, imageView, width, height, listener, size, -1);
	}
	
	
	// resBitmapParamInt == -1 shows a cached drawable as it is, any other value shows a scaled copy
	public static Drawable loadDrawableWithRotation(final String path, final ImageView imageView, final int width, final int height,
			final ImageCallback listener, final ImageSize size, final int resBitmapParamInt)
	{
		// A miss starts a thread; a hit is shown directly or, unless resBitmapParamInt is -1, as a
		// copy scaled to intrinsic size times density times 0.4.
		Drawable cache = getCachedDrawable(path, size);
		if (cache != null)
		{
			if(resBitmapParamInt == -1) {
				imageView.setImageDrawable(cache);
			} else {
				int cacheWidth = cache.getIntrinsicWidth();
				int cacheHeight = cache.getIntrinsicHeight();
				Bitmap cacheBitmap = drawableToBitmap(cache);
				float density = AppContext.getAppContext().getResources().getDisplayMetrics().density;
				if(density<1){
					cacheWidth = (int) (cacheWidth * density);
					cacheHeight = (int) (cacheHeight * density);
				}else{
					cacheWidth = (int) (cacheWidth + cacheWidth * (density - 1));
					cacheHeight = (int) (cacheHeight + cacheHeight * (density - 1));
				}
				Bitmap cacheNewbitmap = Bitmap.createScaledBitmap(cacheBitmap, (int)(cacheWidth / 2 * 0.8), (int)(cacheHeight / 2 * 0.8), true);
				imageView.setImageBitmap(cacheNewbitmap);
			}
			imageView.setEnabled(true);
			
			return cache;
		}

		// Created on the calling thread, so the listener runs there and may receive a null
		// drawable.
		final Handler msgHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if(path != null){
					Drawable drawable = (Drawable) msg.obj;
					listener.onDrawableLoaded(drawable, imageView,path);
				}
			}
		};

		Thread t = new Thread()
		{
			public void run()
			{
				// Read before decoding; 0 means no rotation is applied.
				int imgOrientationDegree = ImageUtils.readExifRotation(path);
				Drawable drawable = null;
				try
				{
					// width and height bound the decoded size; an exception leaves drawable null.
					drawable = ImageUtils.decodeSampledDrawable(path, width, height);
		
				}
				catch (Exception e)
				{
				    e.printStackTrace();
				}
				Logger.log(Log.DEBUG,"jordan -putIamge-----------degree     "+imgOrientationDegree);
				// Rotating swaps the dimensions for 90 or 270 degrees, so a 300 x 500 bitmap
				// turned 90 degrees becomes 500 x 300. The rotated drawable is what gets cached,
				// so later hits are already upright.
				if(imgOrientationDegree != 0 && drawable != null){
					Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
					if(bitmap != null){
				        Matrix matrix = new Matrix();
				        matrix.postRotate(imgOrientationDegree);
				        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,true);
						drawable = new BitmapDrawable(AppContext.getAppContext().getResources(), rotateBitmap);
					}
				}
				Logger.log(Log.DEBUG,"jordan -putIamge-----------drawable imgPath: "+path);
				if (drawable != null)
				{
					// Only non-null results are cached, so a failed path is decoded again on the
					// next call.
					putToCache(path, drawable, size);
				}
				Message msg = msgHandler.obtainMessage(0, drawable);
				msgHandler.sendMessage(msg);                     
			}
		};
		t.start();
		
		return null;
	}
	
	
	/**
	 * process bitmap resized
	 */
	public static Drawable loadSubsampledImage(final String path, final SubsamplingScaleImageView view, final int width, final int height,
			final  LargeImageCallback listener, final ImageSize size)
	{
		final Drawable cache = getCachedDrawable(path, size);
		// A hit requires both a cached drawable and SelranoUtil.isValidImage(path). The view is
		// then loaded from the file path by SubsamplingScaleImageView itself, and the cached
		// drawable is only returned.
		if (cache != null && SelranoUtil.isValidImage(path))
		{
			view.setImage(ImageSource.uri(new File(path).getAbsolutePath()));
			view.setEnabled(true);
			
			return cache;
		}

		// On a miss the view is not touched; the decoded drawable goes to onLargeDrawableLoaded,
		// which decides what to show.
		final Handler msgHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(path != null){
					Drawable drawable = (Drawable) msg.obj;
					listener.onLargeDrawableLoaded(drawable, view,path);
				}
			}
		};

	
		Thread t = new Thread()
		{
			public void run()
			{
				int imgOrientationDegree = ImageUtils.readExifRotation(path);
				Drawable drawable = null;
				try
				{
					// Same decode and EXIF rotation as loadDrawableWithRotation, cached under
					// size, so a later call with the same path and size takes the hit branch.
					drawable = ImageUtils.decodeSampledDrawable(path, width, height);
		
				}
				catch (Exception e)
				{
				    e.printStackTrace();
				}
				Logger.log(Log.DEBUG,"jordan -putIamge-----------degree     "+imgOrientationDegree);
				if(imgOrientationDegree != 0 && drawable != null){
					Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
					if(bitmap != null){
				        Matrix matrix = new Matrix();
				        matrix.postRotate(imgOrientationDegree);
				        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,true);
						drawable = new BitmapDrawable(AppContext.getAppContext().getResources(), rotateBitmap);
					}
				}
				Logger.log(Log.DEBUG,"jordan -putIamge-----------drawable imgPath: "+path);
				if (drawable != null){
					putToCache(path, drawable, size);
				}
				Message msg = msgHandler.obtainMessage(0, drawable);
				msgHandler.sendMessage(msg);                     
			}
		};
		t.start();
		
		return null;
	}
	
	public static Drawable loadLargeSubsampled(String path,
			final SubsamplingScaleImageView view, final int side,final LargeImageCallback listener) {
		return loadSubsampledImage(path, view, side, side, listener, ImageSize.large);
	}


	
	 /**
     * 计算最适合的采样率
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
	    // The options must come from a bounds-only decode, since only outHeight and outWidth are
	    // read.
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    // An image that already fits is not downsampled: 80 x 60 against 100 x 100 returns 1.
	    if (height > reqHeight || width > reqWidth)
	    {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			
			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
			        && (halfWidth / inSampleSize) > reqWidth)
			{
			    // Doubles while both halved sides stay above the request. For 4000 x 3000 against
			    // 100 x 100, the halves are 2000 and 1500; at 16, 1500 / 16 = 93 is no longer
			    // above 100, so 16 is returned.
			    inSampleSize *= 2;
			}
	    }
	    
	    return inSampleSize;
	}


    /**
     * Decodes path bounded to 500 x 500, stores the result in the small cache, then posts what 0
     * with the drawable, or null, to handler.
     */
    public static class FileThread extends Thread
    {
	    public String	path;
	    public Handler	handler;
	
	    public FileThread(String path,  Handler handler)
	    {
	        this.path = path;
	        this.handler = handler;
	    }
    
	    public void run()
	    {
	        BitmapDrawable drawable = null;
	        Bitmap bitmap = null;
	        try
	        {
				bitmap = ImageUtils.decodeSampledBitmap(path, 500, 500);
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	        
	        if(bitmap != null){
	        	drawable = new BitmapDrawable(AppContext.getAppContext().getResources(),bitmap);
	        }

	        if (drawable != null)
	        {
	        	// Stored in the small cache whatever the caller shows, which the lookup in
	        	// loadDrawableSource depends on.
	        	ImageCache.putToCache(path, drawable, ImageSize.small);
	        }
	        
	        // Sent even when decoding failed, so the receiving handler always gets a reply.
	        Message msg = handler.obtainMessage(0, drawable);
            handler.sendMessage(msg);                     
        }
    }
    
    /**
     * Methods are called on the Looper thread of the Handler created by the load call, and either
     * one may receive null. onDrawableLoaded serves the path-based loaders and onBitmapLoaded
     * serves decodeBitmapAsync.
     */
    public static interface ImageCallback
    {
    	public void onDrawableLoaded(Drawable bitmap, ImageView imageView, String imagePath);
		public void onBitmapLoaded(Bitmap bitmap, ImageView imageView);
    }
    
    /**
     * Receives results from loadSubsampledImage and loadLargeSubsampled on a cache miss.
     */
    public static interface LargeImageCallback
    {
    	public void onLargeDrawableLoaded(Drawable bitmap, SubsamplingScaleImageView image, String imagePath);
    }

	public static Bitmap drawableToBitmap(Drawable drawable)
    {
        // Bitmap.createBitmap rejects zero or negative sizes, so a drawable reporting no intrinsic
        // size (-1) cannot be converted here.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        // Opaque drawables use RGB_565 at 2 bytes per pixel, half the memory of ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888 : Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // This changes the bounds of the drawable passed in; for a cached entry that is the same
        // instance the views hold.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);

        return bitmap;
    }

	/*
	 * The names the screens use for the caches and loaders above.
	 */
	public static void evictAll() {

		// Same as clearAll: all five caches are emptied.
		clearAll();

	}

	public static Drawable get(String path, ImageSize size) {

		return getCachedDrawable(path, size);

	}

	public static void put(String path, Drawable drawable, ImageSize size) {

		putToCache(path, drawable, size);

	}

	public static Drawable loadDrawable(String path, ImageView imageView, ImageCallback listener) {

		// A 100 x 100 small thumbnail.
		return loadThumbnailDrawable(path, imageView, listener);

	}

	public static Drawable loadImage(String path, ImageView imageView, ImageCallback listener) {

		// A 300 x 500 middle image, shown unscaled on a hit.
		return loadMiddleDefaultDrawable(path, imageView, listener);

	}

	public static Drawable loadDrawableFromSource(String path, String sourceUrl, String fileType, String fileName, ImageView imageView, ImageCallback listener, int resBitmapParamInt) {

		return loadDrawableSource(path, sourceUrl, fileType, fileName, imageView, listener, resBitmapParamInt);

	}

	public static Drawable loadLargeImage(String path, SubsamplingScaleImageView view, int side, LargeImageCallback listener) {

		// Large subsampled load with side used for both bounds.
		return loadLargeSubsampled(path, view, side, listener);

	}
}
