package com.raltarel.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/** dp and sp to pixels through the display metrics (the system's when no Resources are given). */
public class DensityUtil {
	public static int dpToPx(Resources res, int dp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()) + 0.5f);
	}

	public static int dpToPx(float dp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()) + 0.5f);
	}

	public static int toPx(Resources res, int dp) {
		return dpToPx(res, dp);
	}

	public static int dipToPx(Resources res, int dp) {
		return dpToPx(res, dp);
	}

	public static int dipToPx(float dp) {
		return dpToPx(dp);
	}

	public static int dip2px(Resources res, int dp) {
		return dpToPx(res, dp);
	}

	public static int dip2px(float dp) {
		return dpToPx(dp);
	}

	public static int dp2px(Resources res, int dp) {
		return dpToPx(res, dp);
	}

	public static int dp2px(float dp) {
		return dpToPx(dp);
	}

	public static int dpToPixels(Resources res, int dp) {
		return dpToPx(res, dp);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()) + 0.5f);
	}
}
