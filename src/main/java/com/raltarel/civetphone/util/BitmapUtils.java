package com.raltarel.civetphone.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/** Bitmap and image-folder helpers under the name BitmapUtils; see app.util.ImageUtils. */
public class BitmapUtils extends BitmapUtil {
	public static final String CHAT_FOLDER = chatImgDir, EMOJI_DIR = emojiDir, IMAGE_DIR = imageDir;

	/** The picture, or a video's first frame. */
	public static Bitmap decodeBitmap(String path) throws java.io.FileNotFoundException {
		return app.file.FileUtil.getMimeType(path).startsWith("video/") ? getVideoThumbnail(path) : decodeFileBitmap(path);
	}

	public static String buildPath(String... parts) {
		return joinPath(parts);
	}

	/** Deletes the file and lets the media store know. */
	public static void removeFile(String path, Context context) {
		if (path == null) return;
		new File(path).delete();
		scanMediaFile(path, context);
	}

	public static void scanMedia(String path, Context context) {
		scanMediaFile(path, context);
	}

	public static void refreshRoomAvatar(Context context, String roomJid) {
		updateGroupAvatar(context, roomJid);
	}

	/** A copy at half the size. */
	public static Bitmap compressBitmap(Bitmap bitmap) {
		if (bitmap == null) return null;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2), Math.max(1, bitmap.getHeight() / 2), true);
	}

	public static int readDegree(String path) {
		return readExifRotation(path);
	}

	public static Bitmap rotate(int degree, Bitmap bitmap) {
		return rotate(bitmap, degree);
	}
}
