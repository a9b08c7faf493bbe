package com.raltarel.view.widget;

import android.content.Context;
import android.view.ViewGroup;

import app.overlay.WatermarkUtils;

/** The watermark under the names the user cards use; see app.overlay.WatermarkUtils. */
public class WatermarkManager extends WatermarkUtils {
	public static void add(WatermarkView view, ViewGroup group) {
		addWatermark(view, group);
	}

	public static void remove(WatermarkView view, ViewGroup group) {
		removeWatermark(view, group);
	}

	/** The user's watermark: name (subtitle) and account (title); type is the card's kind ("M" for one's own). */
	public static WatermarkView create(Context context, String displayName, String userName, String type) {
		return createWatermark(context, displayName, userName);
	}
}
