package com.raltarel.civetphone.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.raltarel.civetphone.model.bean.message.ArticleMessage;

import app.util.ImageLoader;

/** Avatar and image loading under the name AvatarLoader; see app.util.ImageUtils. */
public class AvatarLoader extends BitmapUtil {
	public static final String avatarDir = accountImgDir, emojiDirName = emojiDir;

	public static void loadImage(int resource, ImageView view, Context context) {
		ImageLoader.display(resource, view, context);
	}

	public static void load(Context context, String url, ImageView view, int defaultRes) {
		loadAvatar(context, url, view, defaultRes);
	}

	public static void loadArticleImage(Context context, ImageView view, ArticleMessage msg) {
		loadAvatar(context, msg.getImgUrl(), view, com.raltarel.civetphone.R.drawable.selrano_icon1);
	}

	public static Bitmap decodeBitmap(Resources res, int id) {
		return decodeResource(res, id);
	}

	public static Bitmap processBitmap(Bitmap bitmap) {
		return transformBitmap(bitmap);
	}
}
