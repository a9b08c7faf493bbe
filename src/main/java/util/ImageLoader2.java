package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.util.BitmapUtil;

import app.util.SelranoUtil;

/** Avatar loading for the call screens; see app.util.ImageUtils. */
public class ImageLoader2 extends BitmapUtil {
	public static final String imageFolder = "image";

	public static void loadAvatar(String url, ImageView view) {
		loadAvatar(view.getContext(), url, view, R.drawable.pin_person_nophoto_74);
	}

	public static void loadAvatarWithDefault(String url, ImageView view, int defaultRes) {
		loadAvatar(view.getContext(), url, view, defaultRes);
	}

	public static void displayImage(String url, ImageView view) {
		loadAvatar(url, view);
	}

	/** Avatar loads under their short names. */
	public static void D(Context context, String url, ImageView view, int defaultRes) {
		loadAvatar(context, url, view, defaultRes);
	}

	public static void E(Context context, String url, ImageView view, int defaultRes) {
		loadAvatar(context, url, view, defaultRes);
	}

	/** The image, blurred, as a background; the default image until it arrives. */
	public static void loadBlurImage(Context context, String url, final ImageView view, int defaultRes) {
		view.setImageResource(defaultRes);
		if (url == null || url.isEmpty()) return;
		Glide.with(context).asBitmap().load(SelranoUtil.compressImagePath(url, false)).into(new CustomTarget<Bitmap>() {
			@Override
			public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
				view.setImageBitmap(blur(resource));
			}

			@Override
			public void onLoadCleared(@Nullable Drawable placeholder) {
			}
		});
	}
}
