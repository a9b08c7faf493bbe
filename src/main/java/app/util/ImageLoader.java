/*
 * Static helpers that start Glide image loads into ImageViews, zoomable
 * SubsamplingScaleImageViews, or ImageCallback listeners. Paths on the image server become URLs
 * through buildImageUrl or buildThumbUrl, which add a "-width-height" size suffix before the
 * extension. The URL is then wrapped by buildHeaderUrl or buildHeaderGlideUrl into a GlideUrl that
 * carries a User-Agent header. Many entry points first check isContextAlive or isActivityAlive and
 * return quietly for a finishing or destroyed activity. Many public names are thin aliases over a
 * few core loaders: loadOriginalSize, sized, localOrFetch and the loadPath family. Loads are
 * asynchronous, except loadBitmapSync and the local-file decode in localOrFetch.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;

import selrano.config.AppConstant;
import logging.Logger;

import java.io.File;

import app.contact.ImageCache;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.jivesoftware.smack.util.StringUtils;

public class ImageLoader {

	/**
	 * Shared, mutable base options that cache both the source data and the decoded result on disk.
	 * Callers that add a placeholder or error drawable clone it first, because changing this
	 * instance would carry those settings into every later load that uses it.
	 */
	public static RequestOptions defaultOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

	public static void loadSimple(Context context, String url, ImageView imageView) {
		if (!isContextAlive(context)) return;
		loadWithOptions(context, url, imageView, 0, false, 0, 0);
	}

	public static void loadWithError(Context context, String url, ImageView imageView, int error) {
		if (!isContextAlive(context)) return;
		loadWithOptions(context, url, imageView, error, false, 0, 0);
	}

	public static void loadWithOptions(Context context, String url, ImageView imageView, int error, boolean putCheckedNoCache, int thumbWidth, int thumbHeight) {
		if (!isContextAlive(context)) return;
		loadBase64Image(context, url, imageView, error, false, 0 , 0, false);
	}

	/**
	 * asGif makes Glide decode the file only as an animated GIF, so a file that is not a GIF fails
	 * to load instead of showing as a still image.
	 */
	public static void loadGif(Context context, File file, ImageView imageView) {
		if (!isContextAlive(context)) return;
		Glide.with(context)
				.asGif()
				.load(file)
				.into(imageView);
	}

	/**
	 * An empty url shows only the placeholder resource, with both caches bypassed. Otherwise the
	 * url gets the width-height thumb suffix from buildThumbUrl and the header wrapper before
	 * loading, with the placeholder shown meanwhile.
	 */
	public static void loadInActivity(Activity activity, String url, ImageView imageView, int placeHolder, int width, int height) {
		if (!isActivityAlive(activity)) return;
		if (TextUtils.isEmpty(url)) {
			Glide.with(activity)
					.load(placeHolder)
					.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
					.into(imageView);
		} else {
			String imgUrl = buildThumbUrl(url, width, height);
			Glide.with(activity)
					.asBitmap()
					.load(buildHeaderUrl(imgUrl))
					.apply(defaultOptions.clone().placeholder(placeHolder))
					.into(imageView);
		}
	}

	/**
	 * Same flow as loadInActivity, but the request follows the fragment's lifecycle and is
	 * cancelled with it. There is no alive check here, and Glide needs the fragment to be attached
	 * when with(fragment) is called.
	 */
	public static void loadInFragment(Fragment fragment, String url, ImageView imageView, int placeHolder, int width, int height) {
		if (TextUtils.isEmpty(url)) {
			Glide.with(fragment)
					.load(placeHolder)
					.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
					.into(imageView);
		} else {
			String imgUrl = buildThumbUrl(url, width, height);
			Glide.with(fragment)
					.asBitmap()
					.load(buildHeaderUrl(imgUrl))
					.apply(defaultOptions.clone().placeholder(placeHolder))
					.into(imageView);
		}
	}

	public static void loadCropped(Context context, String url, ImageView imageView, int placeHolder, int width, int height) {
		if (!isContextAlive(context)) return;
		// An empty url shows the placeholder centre-cropped and without the cross-fade. It is kept
		// out of the disk cache, but unlike loadInActivity it may stay in the memory cache.
		if (TextUtils.isEmpty(url)) {
			Glide.with(context)
					.load(placeHolder)
					.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false).dontAnimate().centerCrop())
					.into(imageView);
		} else {
			String imgUrl = buildThumbUrl(url, width, height);
			Glide.with(context)
					.asBitmap()
					.load(buildHeaderUrl(imgUrl))
					.apply(defaultOptions.clone().placeholder(placeHolder).centerCrop())
					.into(imageView);
		}
	}

	/**
	 * Adds the size suffix only to urls that contain the image server address and have no
	 * "-digits-digits" part yet. For example, with width 100 and height 100, "…/a.jpg" on that
	 * server becomes "…/a-100-100.jpg", while "…/a-100-100.jpg" is left alone. Every non-empty
	 * result, changed or not, goes through SelranoUtil.compressImagePath. An empty or null url
	 * returns "".
	 */
	public static String buildThumbUrl(String url, int width, int height){
		if (TextUtils.isEmpty(url)){
			return "";
		} else if (!url.matches(".*-[0-9]{1,3}-([0-9]{1,3}).*?") && url.contains(AppConstant.imageServerAddress)){
			// 过去已下载的头像不可重复添加缩略参数
			StringBuffer sb =new StringBuffer(url);
			// The suffix goes before the last dot, which is taken as the extension. A url with no
			// dot gets no suffix but is still passed on.
			int dotPos = sb.lastIndexOf(".");
			if(dotPos != -1){
				sb.insert(dotPos, "-"+width+"-"+height);
			}
			return SelranoUtil.compressImagePath(sb.toString(),false);
		} else {
			return SelranoUtil.compressImagePath(url,false);
		}
	}

	/**
	 * Width and height of 0 make buildImageUrl return the path unchanged, or with the ip in front,
	 * without any size suffix.
	 */
	public static String buildUrl(String ip, String path) {
		return buildSizedUrl(ip, path, 0, 0);
	}

	/**
	 * A single size is used for both sides, so a size of 120 gives the suffix "-120-120".
	 */
	public static String buildUrlWithSize(String ip, String path, int thumbSize) {
		return buildSizedUrl(ip, path, thumbSize, thumbSize);
	}

	public static String buildSizedUrl(String ip, String path, int thumbWidth, int thumbHeight) {
		return buildImageUrl(ip, path, thumbWidth, thumbHeight,true);
	}

	public static String buildImageUrl(String ip, String path, int thumbWidth, int thumbHeight,boolean isApplyThumb) {
		// The suffixed copy is built before the branches below pick a result. That is why
		// buildUrl's 0,0 call still builds a "-0-0" copy, which the zero-size branches then
		// ignore.
		StringBuffer buffer = new StringBuffer(path == null ? "" : path);
		int index;
		// add thumb
		if ((index = buffer.lastIndexOf(".")) != -1 && isApplyThumb) {
			buffer.insert(index, "-" + thumbWidth + "-" + thumbHeight);
		}

		// A null or empty path returns "" before ip is used, so the ip is never returned on its
		// own.
		if (TextUtils.isEmpty(path)) {
			return "";
		} else if (path.toLowerCase().startsWith("http") && thumbWidth == 0 && thumbHeight == 0) {
			return path;
		} else if (path.toLowerCase().startsWith("http")) {
			return buffer.toString();
		} else if (!path.toLowerCase().startsWith("http") && thumbWidth == 0 && thumbHeight == 0) {
			return ip + path;
		} else {
			return ip + buffer.toString();
		}
	}

	/**
	 * 获取图片Exif信息中的方向
	 *
	 * @param path 图片的绝对路径
	 * @return 方向角
	 */
	public static int readExifRotation(String path) {
		// Stays 0 for the normal tag, a missing tag, the mirrored or transposed values, and when
		// the file cannot be read. Only the three plain rotation tags give 90, 180 or 270.
		int exifRotation = 0;
		try {
			// 读取图片中相机方向信息
			int ori = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					exifRotation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					exifRotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					exifRotation = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return exifRotation;
	}

	/**
	 * CustomTarget's no-argument constructor asks for the original size, so the whole image is
	 * decoded at full resolution before it reaches the zoom view. A failed load leaves the view as
	 * it was.
	 */
	public static void loadOrientedScaleImage(Context context, String path, SubsamplingScaleImageView scaleView) {
		if (!isContextAlive(context)) return;
		Glide.with(context)
				.asBitmap()
				.load(path)
				.into(new CustomTarget<Bitmap>() {
					@Override
					public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
						// Glide has already applied the EXIF rotation to the decoded bitmap, so no
						// further rotation is set before the image.
						scaleView.setOrientation(SubsamplingScaleImageView.ORIENTATION_0);
						scaleView.setImage(ImageSource.bitmap(resource));
					}

					@Override
					public void onLoadCleared(@Nullable Drawable placeholder) {

					}

					@Override
					public void onLoadFailed(@Nullable Drawable errorDrawable) {
						super.onLoadFailed(errorDrawable);
					}
				});
	}

	/**
	 * callback must not be null. Success fans out through ready() to all five success methods, and
	 * failure goes through failed() to both failure methods.
	 */
	public static void loadBitmap(Context context, GlideUrl path, final ImageCallback callback) {
		if (!isContextAlive(context)) return;
		Glide.with(context)
				.asBitmap()
				.load(path)
				.into(new CustomTarget<Bitmap>() {
					@Override
					public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
						ready(callback, resource);
					}

					@Override
					public void onLoadCleared(@Nullable Drawable placeholder) {
						// Glide calls this when the request is cleared or its target is reused.
						// After that the callback must stop using the bitmap it was given, because
						// Glide may put it back in its pool.
						callback.onLoadCleared(placeholder);
					}

					@Override
					public void onLoadFailed(@Nullable Drawable errorDrawable) {
						super.onLoadFailed(errorDrawable);
						failed(callback, errorDrawable);
					}
				});
	}

	/**
	 * Same flow as the GlideUrl overload, but the string is given to Glide as is, so there is no
	 * User-Agent header and no thumb suffix.
	 */
	public static void loadBitmap(Context context, String path, final ImageCallback callback) {
		if (!isContextAlive(context)) return;
		Glide.with(context)
				.asBitmap()
				.load(path)
				.into(new CustomTarget<Bitmap>() {
					@Override
					public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
						ready(callback, resource);
					}

					@Override
					public void onLoadCleared(@Nullable Drawable placeholder) {
						callback.onLoadCleared(placeholder);
					}

					@Override
					public void onLoadFailed(@Nullable Drawable errorDrawable) {
						super.onLoadFailed(errorDrawable);
						failed(callback, errorDrawable);
					}
				});
	}

	public static Bitmap loadBitmapSync(Context context, int resId, int width, int height) {
		try {
			if (!isContextAlive(context)) return null;
			// get() blocks the calling thread until the decode at width by height finishes. Glide
			// does not allow this wait on the main thread. An interruption or a failed load is
			// printed and gives null.
			return Glide.with(context).asBitmap().load(resId).into(width, height).get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The url is loaded without the header wrapper. The clone keeps the placeholder off the shared
	 * defaultOptions.
	 */
	public static void loadBitmapPlaceholder(Context context, String url, int placeholder, ImageView imageView) {
		if (!isContextAlive(context)) return;
		Glide.with(context)
				.asBitmap()
				.load(url)
				.apply(defaultOptions.clone().placeholder(placeholder))
				.into(imageView);
	}

	public static void loadImage(Context context, String url, ImageView imageView) {
		if (!isContextAlive(context)) return;
		Glide.with(context).load(url).into(imageView);
	}

	public static void loadFileBitmap(Context context, File file, ImageView imageView) {
		if (!isContextAlive(context)) return;
		// defaultOptions is applied unchanged here, so no clone is needed.
		Glide.with(context).asBitmap().load(file).apply(defaultOptions).into(imageView);
	}

	/**
	 * thumbnail is a size multiplier: a second, smaller request at that fraction of the target
	 * size shows first while the full image loads.
	 */
	public static void loadFileThumbnail(Context context, File file, float thumbnail, int placeholder, ImageView imageView) {
		if (!isContextAlive(context)) return;
		Glide.with(context).load(file).thumbnail(thumbnail).apply(new RequestOptions().placeholder(placeholder)).into(imageView);
	}

	public static void loadFileThumbnailSized(Context context, File file, float thumbnail, int width, int height, int placeholder, ImageView imageView) {
		if (!isContextAlive(context)) return;
		// override fixes the decode size at width by height instead of the view's measured size.
		Glide.with(context).load(file).thumbnail(thumbnail).apply(new RequestOptions().placeholder(placeholder).override(width, height)).into(imageView);
	}

	public static void loadWithThumbnail(Context context, String url, float thumbnail, ImageView imageView) {
		if (!isContextAlive(context)) return;
		Glide.with(context).load(url).thumbnail(thumbnail).into(imageView);
	}

	public static void loadResource(Context context, int resourceId, ImageView imageView) {
		if (!isContextAlive(context)) return;
		Glide.with(context).load(resourceId).into(imageView);
	}

	/**
	 * Unlike the plain CustomTarget loads above, override caps the decode at width by height
	 * rather than the original size.
	 */
	public static void loadResourceSized(Context context, int resourceId, int width, int height, final ImageCallback callback) {
		if (!isContextAlive(context)) return;
		Glide.with(context)
				.asBitmap()
				.load(resourceId)
				.apply(new RequestOptions().override(width, height))
				.into(new CustomTarget<Bitmap>() {
					@Override
					public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
						ready(callback, resource);
					}

					@Override
					public void onLoadCleared(@Nullable Drawable placeholder) {
						callback.onLoadCleared(placeholder);
					}

					@Override
					public void onLoadFailed(@Nullable Drawable errorDrawable) {
						super.onLoadFailed(errorDrawable);
						failed(callback, errorDrawable);
					}
				});
	}

	/**
	 * Same as loadResourceSized, but the model is a url or path string passed straight to Glide.
	 */
	public static void loadStringSized(Context context, String url, int width, int height, final ImageCallback callback) {
		if (!isContextAlive(context)) return;
		Glide.with(context)
				.asBitmap()
				.load(url)
				.apply(new RequestOptions().override(width, height))
				.into(new CustomTarget<Bitmap>() {
					@Override
					public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
						ready(callback, resource);
					}

					@Override
					public void onLoadCleared(@Nullable Drawable placeholder) {
						callback.onLoadCleared(placeholder);
					}

					@Override
					public void onLoadFailed(@Nullable Drawable errorDrawable) {
						super.onLoadFailed(errorDrawable);
						failed(callback, errorDrawable);
					}
				});
	}

	/**
	 * Builds fresh options on each call, so adding the placeholder cannot leak into other loads.
	 * The corner radius is in pixels.
	 */
	public static void loadRounded(Context context, String url, int placeHolder, ImageView imageView, int radius) {
		if (!isContextAlive(context)) return;
		RequestOptions options = RequestOptions
				.bitmapTransform(new RoundedCorners(radius))
				.diskCacheStrategy(DiskCacheStrategy.ALL);
		Glide.with(context)
				.asBitmap()
				.load(url)
				.apply(options.placeholder(placeHolder))
				.into(imageView);
	}

	/**
	 * isApplyThumb false skips the size suffix even when width and height are non-zero.
	 */
	public static void loadWithDimensions(Context context, String path, ImageView imageView, int placeHolder, int width, int height, boolean isApplyThumb) {
		if (!isContextAlive(context)) return;
		loadPathWithOptions(context, AppConstant.imageServerAddress, path, imageView, placeHolder, width, height, isApplyThumb);
	}

	public static void loadScaleImage(FragmentActivity activity, String path, SubsamplingScaleImageView scaleView, ProgressBar progressBar, ImageView imageView) {
		if (!isActivityAlive(activity)) return;
		loadScaleImageInto(activity, AppConstant.imageServerAddress, path, scaleView, progressBar, imageView);
	}

	/**
	 * The minimum scale type is set before the alive check, so it changes even when no load
	 * follows. The URL is compressed and given the header, but gets no size suffix.
	 */
	public static void loadScaleImageInto(FragmentActivity activity, String ip, String path, SubsamplingScaleImageView scaleView, ProgressBar progressBar, ImageView imageView) {
		scaleView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
		if (!isActivityAlive(activity)) return;
		Glide.with(activity)
				.asBitmap()
				.load(buildHeaderGlideUrl(activity.getBaseContext(), SelranoUtil.compressImagePath(path, false)))
				.apply(defaultOptions)
				.into(new CustomTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
						Logger.debug("tmk   LOCALPATH-complete", SelranoUtil.completeImagePath(path));
						// The decoded bitmap and the original path are kept as view tags under
						// these ids, for other code to read back from the view.
						scaleView.setTag(R.id.getBitmap, bitmap);
						scaleView.setTag(R.id.getmessage, path);
						ImageSource imageSource = ImageSource.bitmap(bitmap);
						scaleView.setImage(imageSource);
						// Only a successful load hides the progress bar and the fallback image and
						// shows the zoom view.
						progressBar.setVisibility(View.GONE);
						imageView.setVisibility(View.GONE);
						scaleView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadCleared(@Nullable Drawable placeholder) {

					}
				});
	}

	public static void loadOriginalSize(int resource, ImageView pView, Context context) {
		if (!isContextAlive(context)) return;
		// The application context ties the request to the app's lifetime rather than the caller's
		// screen. SIZE_ORIGINAL decodes the resource at full size instead of the view's size, and
		// both caches are bypassed.
		Glide.with(context.getApplicationContext()).load(resource).apply(new RequestOptions().override(Target.SIZE_ORIGINAL).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(pView);
	}

	/**
	 * The header is added lazily when the request runs. Glide's cache key for a GlideUrl comes
	 * from the url string, so this and buildHeaderGlideUrl share cache entries for the same url.
	 */
	public static GlideUrl buildHeaderUrl(String url){
		GlideUrl glideUrlNoCheck = new GlideUrl(url,
				new LazyHeaders.Builder()
						.addHeader("User-Agent", AppConstant.rootFolderName)
						.build());
		return glideUrlNoCheck;
	}

	/**
	 * Returns the same User-Agent-wrapped GlideUrl as buildHeaderUrl.
	 */
	public static GlideUrl buildHeaderGlideUrl(Context context, String url){
		new GlideUrl(url,
				new LazyHeaders.Builder()
						.build());
		GlideUrl glideUrlNoCheck = new GlideUrl(url,
				new LazyHeaders.Builder()
						.addHeader("User-Agent", AppConstant.rootFolderName)
						.build());
		return glideUrlNoCheck;
	}

	/**
	 * url is Base64 text, and its decoded form is given to Glide as the model. When isDeCode is
	 * false, the image goes straight into the view, sized to the view and shown with the error
	 * resource on failure. When it is true, the image is decoded at original size and set on the
	 * view by hand.
	 */
	public static void loadBase64Image(Context context, String url, ImageView imageView, int error, boolean putCheckedNoCache,
										int thumbWidth, int thumbHeight, boolean isDeCode) {
		if (!isDeCode) {
			if (!isContextAlive(context)) return;
			Glide.with(context)
					.asBitmap()
					.load(StringUtils.decodeBase64(url))
					.apply(new RequestOptions().error(error))
					.into(imageView);
		} else {
			if (!isContextAlive(context)) return;
			Glide.with(context)
					.asBitmap()
					.load(StringUtils.decodeBase64(url))
					.apply(new RequestOptions().error(error))
					.into(new CustomTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
							imageView.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadCleared(@Nullable Drawable placeholder) {

						}
					});
		}
	}

	public static void loadBase64Thumb(Context context, String url, ImageView imageView) {
		if (!isContextAlive(context)) return;
		// The decode is fixed at 160 by 198 pixels, whatever the view's size.
		Glide.with(context)
				.asBitmap()
				.load(StringUtils.decodeBase64(url))
				.apply(new RequestOptions().override(160, 198))
				.into(imageView);
	}

	public static void loadSquare(Context context, String path, int placeHolder, ImageView imageView) {
		if (!isContextAlive(context)) return;
		loadSizedPath(context, AppConstant.imageServerAddress, path, placeHolder, placeHolder, imageView);
	}

	public static void loadDefault(Context context, String path, ImageView imageView) {
		if (!isContextAlive(context)) return;
		loadPath(context, AppConstant.imageServerAddress, path, imageView);
	}

	public static void loadWithFallback(Context context, String path, ImageView imageView, int error) {
		if (!isContextAlive(context)) return;
		loadPathWithError(context, AppConstant.imageServerAddress, path, imageView, error);
	}

	public static void loadSizedPath(Context context, String ip, String path, int thumbWidth, int thumbHeight, ImageView imageView) {
		if (!isContextAlive(context)) return;
		// The ip and path go through buildSizedUrl, so non-zero sizes add the suffix, and the
		// result is then wrapped with the header.
		GlideUrl url = buildHeaderGlideUrl(context, buildSizedUrl(ip, path, thumbWidth, thumbHeight));
		Glide.with(context)
				.asBitmap()
				.load(url)
				.apply(defaultOptions)
				.into(imageView);
	}

	/**
	 * Sizes of 0 keep the path free of a size suffix.
	 */
	public static void loadPath(Context context, String ip, String path, ImageView imageView) {
		if (!isContextAlive(context)) return;
		loadPathSized(context, ip, path, imageView, 0, 0);
	}

	/**
	 * The server path is loaded at full size, with the error resource shown when the load fails.
	 */
	public static void loadPathWithError(Context context, String ip, String url, ImageView imageView, int error) {
		if (!isContextAlive(context)) return;
		Glide.with(context)
				.asBitmap()
				.load(buildHeaderGlideUrl(context, buildUrl(ip, url)))
				.apply(defaultOptions.clone().error(error))
				.into(imageView);
	}

	/**
	 * dimension is used as the error resource, and thumbSize becomes both thumb width and height
	 * in the URL.
	 */
	public static void loadPathSized(Context context, String ip, String url, ImageView imageView, int dimension, int thumbSize) {
		if (!isContextAlive(context)) return;
		Glide.with(context)
				.asBitmap()
				.load(buildHeaderGlideUrl(context, buildUrlWithSize(ip, url, thumbSize)))
				.apply(defaultOptions.clone().error(dimension))
				.into(imageView);
	}

	public static void loadPathWithOptions(Context context, String ip, String path, ImageView imageView, int error,
										   int thumbWidth, int thumbHeight, boolean isApplyThumb) {
		if (!isContextAlive(context)) return;
		Glide.with(context)
				.asBitmap()
				.load(buildHeaderGlideUrl(context, buildImageUrl(ip, path, thumbWidth, thumbHeight, isApplyThumb)))
				.apply(defaultOptions.clone().error(error))
				.into(imageView);
	}

	public static void loadLogged(Context context, String path, int defaultPic, ImageView imageView) {
		if (!isContextAlive(context)) return;
		loadAdjustedImage(context, AppConstant.imageServerAddress, path, defaultPic, defaultPic, imageView);
		// This log runs as soon as the request has been queued, not when the image arrives.
		Logger.debug("ImageLoader 458", "rpl========startLoad");
	}

	/**
	 * Once loaded, the bitmap replaces the view's size, scale type and background instead of
	 * letting Glide set the image. imageView's layout params must be RelativeLayout.LayoutParams,
	 * or the cast below throws.
	 */
	public static void loadAdjustedImage(Context context, String ip, String path, int thumbWidth, int thumbHeight, final ImageView imageView) {
		if (!isContextAlive(context)) return;
		GlideUrl url = buildHeaderGlideUrl(context, buildSizedUrl(ip, path, thumbWidth, thumbHeight));
		Glide.with(context)
				.asBitmap()
				.load(url)
				.apply(defaultOptions)
				.into(new CustomTarget<Bitmap>() {
					@Override
					public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
						if (bitmap != null) {
							int bitmapWidth = bitmap.getWidth();
							int bitmapHeight = bitmap.getHeight();
							// The width and height set here from the bitmap are overwritten in
							// every branch below.
							android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) imageView.getLayoutParams();
							lp.width = bitmapWidth;
							lp.height = bitmapHeight;
							// The checks run in order: tall (height/width ≥ 2.5), then wide, then
							// small (both sides ≤ 100), then the rest. For example, 40×100 has a
							// ratio of exactly 2.5, so it takes the tall branch even though it is
							// also small.
							if ((float) bitmapHeight / (float) bitmapWidth >= 2.5) {
								//长图缩放先处理
								lp.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
								lp.height = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
								// A tall bitmap is rescaled to 2560 pixels high with its aspect
								// kept, in integer arithmetic. For example, 300×900 becomes
								// 853×2560, then it is centre-cropped into the square box.
								bitmap = Bitmap.createScaledBitmap(bitmap, 2560 * bitmapWidth / bitmapHeight, 2560, true);
								imageView.setScaleType(ScaleType.CENTER_CROP);
							} else if ((float) bitmapWidth / (float) bitmapHeight >= 2.5) {
								//宽图缩放先处理
								lp.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
								lp.height = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
								bitmap = Bitmap.createScaledBitmap(bitmap, 2560, 2560 * bitmapHeight / bitmapWidth, true);
								imageView.setScaleType(ScaleType.CENTER_CROP);
							} else if (bitmapWidth <= 100 && bitmapHeight <= 100) {
								//其他情况就放大到这
								lp.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
								// The box is S wide, where S = FRIEND_CIRCLE_IMG_SIZE*2 +
								// FRIEND_CIRCLE_IMG_SCALE_SIZE, and S*h/w high after integer
								// truncation. For example, 80×60 gives a height of 3S/4. Small
								// images are centre-cropped, and the other images below are
								// fit-centred.
								lp.height = (AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE) * bitmapHeight / bitmapWidth;
								imageView.setScaleType(ScaleType.CENTER_CROP);
							} else {
								lp.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
								lp.height = (AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE) * bitmapHeight / bitmapWidth;
								imageView.setScaleType(ScaleType.FIT_CENTER);
							}
							// The new params must be set again for the size change to reach
							// layout.
							imageView.setLayoutParams(lp);
							imageView.setBackgroundColor(Color.WHITE);
							imageView.setImageBitmap(bitmap);
							imageView.setEnabled(true);
						}
					}

					@Override
					public void onLoadCleared(@Nullable Drawable placeholder) {

					}
				});
	}

	/**
	 * Uses the same sizing rules as loadAdjustedImage, but loads a local file and has no null
	 * check on the bitmap. For example, a 1000×300 file has a ratio of 3.33 and takes the wide
	 * branch: it becomes 2560×768 in an S×S box.
	 */
	public static void loadFittedImage(Context context, File filePath, final ImageView pImg) {
		if (!isContextAlive(context)) return;
		Glide.with(context)
				.asBitmap()
				.load(filePath)
				.apply(defaultOptions)
				.into(new CustomTarget<Bitmap>() {
					@Override
					public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
						int bitmapWidth = bitmap.getWidth();
						int bitmapHeight = bitmap.getHeight();
						android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) pImg.getLayoutParams();
						lp.width = bitmapWidth;
						lp.height = bitmapHeight;

						if ((float) bitmapHeight / (float) bitmapWidth >= 2.5) {
							//长图缩放先处理
							lp.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
							lp.height = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
							bitmap = Bitmap.createScaledBitmap(bitmap, 2560 * bitmapWidth / bitmapHeight, 2560, true);
							pImg.setScaleType(ScaleType.CENTER_CROP);
						} else if ((float) bitmapWidth / (float) bitmapHeight >= 2.5) {
							//宽图缩放先处理
							lp.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
							lp.height = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
							bitmap = Bitmap.createScaledBitmap(bitmap, 2560, 2560 * bitmapHeight / bitmapWidth, true);
							pImg.setScaleType(ScaleType.CENTER_CROP);
						} else if (bitmapWidth <= 100 && bitmapHeight <= 100) {
							//其他情况就放大到这
							lp.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
							lp.height = (AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE) * bitmapHeight / bitmapWidth;
							pImg.setScaleType(ScaleType.CENTER_CROP);
						} else {
							lp.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
							lp.height = (AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE) * bitmapHeight / bitmapWidth;
							pImg.setScaleType(ScaleType.FIT_CENTER);
						}
						pImg.setLayoutParams(lp);
						pImg.setBackgroundColor(Color.WHITE);
						pImg.setImageBitmap(bitmap);
						pImg.setEnabled(true);
					}

					@Override
					public void onLoadCleared(@Nullable Drawable placeholder) {

					}
				});
	}

	/** Resource images shown at their own size (the empty-list and state pictures). */
	public static void display(int resource, ImageView view, Context context) {
		// All four aliases here and loadEmptyImage use loadOriginalSize, so there is no caching
		// and the image is decoded at full size.
		loadOriginalSize(resource, view, context);
	}

	public static void displayResource(int resource, ImageView view, Context context) {
		loadOriginalSize(resource, view, context);
	}

	public static void showIcon(int resource, ImageView view, Context context) {
		loadOriginalSize(resource, view, context);
	}

	public static void loadDrawable(int resource, ImageView view, Context context) {
		loadOriginalSize(resource, view, context);
	}

	public static void loadEmptyImage(ImageView view, Context context) {
		loadOriginalSize(R.drawable.pic_empty, view, context);
	}

	/**
	 * Unlike the int-first aliases, this goes through loadResource, so the image is sized to the
	 * view and may be cached.
	 */
	public static void loadDrawable(Activity activity, int resource, ImageView view) {
		loadResource(activity, resource, view);
	}

	/**
	 * options is used as given, with no clone, so any later change the caller makes to it affects
	 * future loads that reuse it.
	 */
	public static void load(Context context, RequestOptions options, String url, ImageView view) {
		if (!isContextAlive(context)) return;
		Glide.with(context).load(url).apply(options).into(view);
	}

	public static void load(Context context, String url, ImageCallback callback) {
		loadBitmap(context, url, callback);
	}

	public static void loadUrl(Context context, String url, ImageView view) {
		loadImage(context, url, view);
	}

	/** size: the longest side in pixels; a name on the file host is loaded from there, as loadSquare does. */
	public static void loadUrl(Context context, String url, int size, ImageView view) {
		if (!isContextAlive(context)) return;
		// buildUrl keeps full "http" urls unchanged and puts the server address before any other
		// value, without a size suffix.
		Glide.with(context).load(buildUrl(AppConstant.imageServerAddress, url)).apply(new RequestOptions().override(size)).into(view);
	}

	public static void loadFile(Context context, String path, ImageView view) {
		loadFileBitmap(context, new File(path), view);
	}

	public static void loadFile(Context context, File file, float thumbnail, int placeholder, ImageView view) {
		loadFileThumbnail(context, file, thumbnail, placeholder, view);
	}

	public static void loadThumbnail(Context context, File file, ImageView view) {
		// A tenth-size preview loads first, with no_image shown until something arrives.
		loadFileThumbnail(context, file, 0.1f, R.drawable.no_image, view);
	}

	public static void loadRoundImage(Context context, String url, int placeholder, ImageView view, int radius) {
		loadRounded(context, url, placeholder, view, radius);
	}

	public static void showGif(Context context, String path, ImageView view) {
		if (!isContextAlive(context)) return;
		Glide.with(context).asGif().load(new File(path)).into(view);
	}

	/** A GIF in the zoomable view: it shows the picture's first frame, upright. */
	public static void showGif(Context context, String path, SubsamplingScaleImageView view) {
		loadOrientedScaleImage(context, path, view);
	}

	/**
	 * override on the builder replaces CustomTarget's original-size default, so the bitmap is
	 * decoded at most width by height. callback must not be null.
	 */
	private static void sized(Context context, Object model, int width, int height, final ImageCallback callback) {
		if (!isContextAlive(context)) return;
		Glide.with(context).asBitmap().load(model).override(width, height).into(new CustomTarget<Bitmap>() {
			@Override
			public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
				ready(callback, resource);
			}

			@Override
			public void onLoadCleared(@Nullable Drawable placeholder) {
				callback.onLoadCleared(placeholder);
			}

			@Override
			public void onLoadFailed(@Nullable Drawable errorDrawable) {
				failed(callback, errorDrawable);
			}
		});
	}

	/**
	 * These five overloads differ only in name and model type, and all go through sized.
	 */
	public static void loadBitmap(Context context, String url, int width, int height, ImageCallback callback) {
		sized(context, url, width, height, callback);
	}

	public static void loadUrlWithCallback(Context context, String url, int width, int height, ImageCallback callback) {
		sized(context, url, width, height, callback);
	}

	public static void loadUrlCallback(Context context, String url, int width, int height, ImageCallback callback) {
		sized(context, url, width, height, callback);
	}

	public static void loadResourceWithCallback(Context context, int resource, int width, int height, ImageCallback callback) {
		sized(context, resource, width, height, callback);
	}

	public static void loadResourceCallback(Context context, int resource, int width, int height, ImageCallback callback) {
		sized(context, resource, width, height, callback);
	}

	/** Blocks until the resource is decoded at the size; null on failure. */
	public static Bitmap loadBitmap(Context context, int resource, int width, int height) {
		return loadBitmapSync(context, resource, width, height);
	}

	/**
	 * A local file is decoded at once and returned; otherwise the image at url (the file's name
	 * when url is null) is fetched and handed to the callback with the view, and null is returned.
	 */
	private static Bitmap localOrFetch(String path, String url, final ImageView view, final ImageCache.ImageCallback callback) {
		// An existing regular file is decoded at once on the caller's thread. A file that cannot
		// be decoded gives null here without any fetch.
		if (path != null && new File(path).isFile()) {
			return BitmapFactory.decodeFile(path);
		}
		// Fetching falls back to path when url is null. When path was not a regular file, such as
		// a server name or a missing local file, it is fetched instead.
		final String from = url != null ? url : path;
		if (from == null) return null;
		// Without a view, the request uses the application context, so it is not cancelled when a
		// screen closes.
		Context context = view != null ? view.getContext() : AppContext.getAppContext();
		if (!isContextAlive(context)) return null;
		// A leading "/" marks a local file, and anything else is expanded by
		// SelranoUtil.completeImagePath into a loadable location.
		Glide.with(context).asBitmap().load(from.startsWith("/") ? new File(from) : SelranoUtil.completeImagePath(from))
				.into(new CustomTarget<Bitmap>() {
					@Override
					public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
						if (callback != null) {
							callback.onBitmapLoaded(resource, view);
							// The callback gets the same bitmap twice: once as a bitmap and once
							// wrapped as a drawable, together with the source it was fetched from.
							callback.onDrawableLoaded(new BitmapDrawable(view != null ? view.getResources() : null, resource), view, from);
						}
					}

					@Override
					public void onLoadCleared(@Nullable Drawable placeholder) {
					}
				});
		// null here means either that a fetch was started or that there was nothing to load.
		// Callers tell it apart from a local decode by the return value alone.
		return null;
	}

	/**
	 * A null bitmap, which is the fetch or nothing-to-load case, gives a null drawable.
	 */
	private static Drawable drawable(Bitmap bitmap, ImageView view) {
		return bitmap == null ? null : new BitmapDrawable(view != null ? view.getResources() : null, bitmap);
	}

	public static Bitmap loadBitmap(String localPath, String url, ImageView view, ImageCache.ImageCallback callback) {
		return localOrFetch(localPath, url, view, callback);
	}

	public static Bitmap loadVideoThumbnail(String videoPath, String url, ImageView view, ImageCache.ImageCallback callback) {
		// A local video file is handed to ImageUtils for a still frame. Otherwise url alone is
		// fetched, since path is passed as null.
		if (videoPath != null && new File(videoPath).isFile()) return ImageUtils.getVideoThumbnail(videoPath);
		return localOrFetch(null, url, view, callback);
	}

	public static void loadThumbnail(String path, ImageView view, ImageCache.ImageCallback callback) {
		Bitmap bm = localOrFetch(path, null, view, callback);
		// A locally decoded bitmap is reported here, so the callback hears about the image whether
		// it was local or fetched.
		if (bm != null && callback != null) callback.onBitmapLoaded(bm, view);
	}

	public static void displayImage(String path, ImageView view, ImageCache.ImageCallback callback) {
		Bitmap bm = localOrFetch(path, null, view, callback);
		// For a local file, view must not be null. A fetched image reaches only the callback, not
		// the view.
		if (bm != null) view.setImageBitmap(bm);
	}

	public static void loadImages(String path, View view, ImageCache.ImageCallback callback) {
		// A view that is not an ImageView is passed on as null, so the fetch uses the application
		// context.
		ImageView iv = view instanceof ImageView ? (ImageView) view : null;
		Bitmap bm = localOrFetch(path, null, iv, callback);
		if (bm != null && callback != null) callback.onBitmapLoaded(bm, iv);
	}

	public static Drawable loadDrawable(String path, ImageView view, ImageCache.ImageCallback callback) {
		return drawable(localOrFetch(path, null, view, callback), view);
	}

	public static Drawable loadLocalDrawable(String path, ImageView view, ImageCache.ImageCallback callback) {
		// Passing a null callback means only a local file yields a drawable.
		return drawable(localOrFetch(path, null, view, null), view);
	}

	/** Glide's memory cache (main thread) and disk cache (worker thread). */
	public static void clearMemoryCache() {
		Glide.get(AppContext.getAppContext()).clearMemory();
	}

	public static void clearDiskCache() {
		// Each call starts a new thread and returns before the disk cache has been cleared.
		new Thread(new Runnable() {
			public void run() {
				Glide.get(AppContext.getAppContext()).clearDiskCache();
			}
		}).start();
	}

	public static void clearCache() {
		// Memory is cleared at once on the caller's thread, and the disk is cleared later on a
		// background thread.
		clearMemoryCache();
		clearDiskCache();
	}

	/**
	 * Told when a bitmap load ends. The screens name the two outcomes in their own words, so each
	 * name is a method here and the loader tells all of them (see ready and failed); a caller
	 * overrides the ones it uses.
	 */
	public interface ImageCallback {
		default void onReady(Bitmap resource) {}

		default void onLoaded(Bitmap resource) {}

		default void onBitmapLoaded(Bitmap resource) {}

		default void onResourceReady(Bitmap resource) {}

		default void onLoadSuccess(Bitmap resource) {}

		default void onFailed(@Nullable Drawable errorDrawable) {}

		default void onLoadFailed(@Nullable Drawable errorDrawable) {}

		default void onLoadCleared(@Nullable Drawable placeholder) {}
	}

	/**
	 * Calls all five success methods in this order, so a callback that overrides several of them
	 * is told several times.
	 */
	static void ready(ImageCallback callback, Bitmap resource) {
		callback.onReady(resource);
		callback.onLoaded(resource);
		callback.onBitmapLoaded(resource);
		callback.onResourceReady(resource);
		callback.onLoadSuccess(resource);
	}

	/**
	 * Calls both failure methods in turn. onLoadCleared is not called from here; the targets call
	 * it directly.
	 */
	static void failed(ImageCallback callback, Drawable errorDrawable) {
		callback.onFailed(errorDrawable);
		callback.onLoadFailed(errorDrawable);
	}

	public static boolean isActivityAlive(Activity activity) {
		// A null activity counts as alive.
		if (activity != null && (activity.isDestroyed() || activity.isFinishing())) return false;
		return true;
	}

	public static boolean isContextAlive(Context context) {
		// Only an Activity is checked. An application context or any wrapper context is always
		// treated as alive.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isDestroyed() || activity.isFinishing()) return false;
		}
		return true;
	}

	/** The url's image, with the resource shown while loading and when the url is empty. */
	public static void loadResource(Context context, String url, int resource, ImageView view) {
		if (!isContextAlive(context)) return;
		if (TextUtils.isEmpty(url)) {
			// An empty url loads the resource itself, with no placeholder or error drawable.
			Glide.with(context).load(resource).into(view);
		} else {
			Glide.with(context).load(url).apply(new RequestOptions().placeholder(resource).error(resource)).into(view);
		}
	}

	public static void loadResource(int resource, ImageView view, Context context) {
		loadOriginalSize(resource, view, context);
	}

	public static void loadImage(int resource, ImageView view, Context context) {
		loadOriginalSize(resource, view, context);
	}

	public static void loadImage(Context context, File file, ImageView view) {
		loadFileBitmap(context, file, view);
	}

	public static void loadImage(Context context, String url, int placeholder, ImageView view) {
		loadBitmapPlaceholder(context, url, placeholder, view);
	}

	/** A local picture at once, else the picture fetched for the callback (see loadThumbnail). */
	public static void loadImage(String path, ImageView view, ImageCache.ImageCallback callback) {
		Bitmap bm = localOrFetch(path, null, view, callback);
		if (bm != null) view.setImageBitmap(bm);
	}
}
