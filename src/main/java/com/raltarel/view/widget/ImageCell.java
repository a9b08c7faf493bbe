/*
 * Holds one bitmap together with its width, height, source top-left corner and scale factor.
 */
package com.raltarel.view.widget;

import android.graphics.Bitmap;

public class ImageCell {
	/**
	 * 图像
	 */
	public Bitmap bitmap;
	/**
	 * 控件及其图像的宽高
	 */
	public int width, height;
	/**
	 * 控件对应图像（bitmap）区域顶点坐标
	 */
	public int x, y;
	/*
	 * 图片缩放比例
	 */
	public float scale;
}
