package com.raltarel.civetphone.util;

import android.graphics.Bitmap;

import app.util.ImageUtils;

/** Image folders and files under the name ImageFileUtil; see app.util.ImageUtils. */
public class ImageFileUtil extends ImageUtils {
	public static final String IMAGE_DIR = imageDir, GROUP_IMAGE_DIR = groupImgDir, LINK_IMAGE_DIR = advImgDir;

	public static Bitmap decodeBitmap(String path) {
		return decodeSampledBitmap(path, 1280, 1280);
	}

	public static void saveBitmap(String folder, Bitmap bitmap, String name) {
		saveBitmapToSdCardFile(folder, bitmap, name, null, 100);
	}
}
