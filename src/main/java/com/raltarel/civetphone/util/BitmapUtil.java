package com.raltarel.civetphone.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.util.ImageUtils;

/** Bitmap helpers under the name BitmapUtil; see app.util.ImageUtils. */
public class BitmapUtil extends ImageUtils {
	public static Bitmap decodeResource(Resources res, int id) {
		return BitmapFactory.decodeResource(res, id);
	}

	/** A soft copy: drawn at an eighth of the size and scaled back up with filtering. */
	public static Bitmap blur(Bitmap bitmap) {
		if (bitmap == null) return null;
		Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 8), Math.max(1, bitmap.getHeight() / 8), true);
		return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
	}

	/** The image of a dragged row: a copy at 70% opacity. */
	public static Bitmap transformBitmap(Bitmap bitmap) {
		if (bitmap == null) return null;
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint p = new Paint();
		p.setAlpha(178);
		new Canvas(out).drawBitmap(bitmap, 0, 0, p);
		return out;
	}
}
