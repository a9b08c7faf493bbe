package com.raltarel.civetphone.util;

import app.util.ImageUtils;

/** Image folder names; see app.util.ImageUtils. */
public class PathConstants {
	public static final String IMAGE_DIR = ImageUtils.chatImgDir;
}
